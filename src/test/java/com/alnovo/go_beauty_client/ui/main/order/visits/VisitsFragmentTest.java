package com.alnovo.go_beauty_client.ui.main.order.visits;

import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.hoursAhead;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.order.visitdetail.VisitDetailFragment;
import com.alnovo.go_beauty_client.ui.main.rate.RateFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VisitsFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** The rows of the list: name, date and status when shown; the status colour is checked here. */
    private static List<String> rows(Activity main, int tabId) {
        main.findViewById(tabId).performClick();
        RecyclerView list = main.findViewById(R.id.rvVisitations);
        List<String> rows = new ArrayList<>();
        if (!list.isShown()) {
            return rows;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView status = row.findViewById(R.id.tvStatus);
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvDate)).getText()
                    + (status.isShown() ? " | " + status.getText() + " " + Integer.toHexString(status.getCurrentTextColor()) : ""));
        }
        return rows;
    }

    private static String date(long at) {
        return new SimpleDateFormat("dd MMM yyyy / HH:mm", Locale.ENGLISH).format(at);
    }

    private static String colour(Activity main, int colorRes) {
        return Integer.toHexString(ContextCompat.getColor(main, colorRes));
    }

    private static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void pullToRefreshShowsTheServersVisitsByTab() throws Exception {
        String session = VisitsOnServer.userWithCard("visits.list@example.com", "secret1");
        Activity main = VisitsOnServer.openMain("visits.list@example.com", "secret1").get();
        main.findViewById(R.id.menuHistory).performClick();
        AppTestSupport.settle();
        TextView empty = main.findViewById(R.id.emptyView);
        assertTrue(empty.isShown());
        assertEquals("You have no upcoming visits.", empty.getText().toString());

        long pendingAt = hoursAhead(48), acceptedAt = hoursAhead(72), completedAt = hoursAhead(30), expiredAt = hoursAhead(50);
        order(session, pendingAt, "101", null);
        AppTestSupport.server.setRequestStatus(order(session, acceptedAt, "201", null), "ACCEPTED", "sp2");
        AppTestSupport.server.setRequestStatus(order(session, completedAt, "301", "sp1"), "COMPLETED", null);
        AppTestSupport.server.setRequestStatus(order(session, expiredAt, "401", null), "EXPIRED", null);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainerEmpty);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppTestSupport.settle();

        assertEquals(Arrays.asList(
                "Manicure and pedicure | " + date(acceptedAt) + " | Accepted " + colour(main, R.color.colorAccepted),
                "Hair | " + date(pendingAt) + " | Pending " + colour(main, R.color.colorPending)),
                rows(main, R.id.tabPending));
        assertEquals(Arrays.asList("Make-up | " + date(completedAt)), rows(main, R.id.tabCompleted));
        assertEquals(Arrays.asList("Massage | " + date(expiredAt) + " | Expired " + colour(main, R.color.colorCanceled)),
                rows(main, R.id.tabOther));
        assertTrue(!empty.isShown());
    }

    @Test
    public void completedUnratedVisitOpensRatingAnyOtherItsDetailAndEmptyTabsSaySo() throws Exception {
        String session = VisitsOnServer.userWithCard("visits.open@example.com", "secret1");
        order(session, hoursAhead(48), "101", null);
        AppTestSupport.server.setRequestStatus(order(session, hoursAhead(30), "201", null), "COMPLETED", "sp2");
        Activity main = VisitsOnServer.openMain("visits.open@example.com", "secret1").get();

        VisitsOnServer.openVisit(main, R.id.tabCompleted, "Manicure and pedicure");
        assertTrue(shown(main) instanceof RateFragment);
        main.onBackPressed();
        AppTestSupport.settle();

        assertEquals(0, rows(main, R.id.tabOther).size());
        assertTrue(main.findViewById(R.id.emptyView).isShown());
        assertEquals("You have no visits.", ((TextView) main.findViewById(R.id.emptyView)).getText().toString());

        VisitsOnServer.openVisit(main, R.id.tabPending, "Hair");
        assertTrue(shown(main) instanceof VisitDetailFragment);
        assertEquals("Hair", ((TextView) main.findViewById(R.id.tvSick)).getText().toString());
    }
}
