/*
 * Robolectric test of the visits history list against the test backend. It opens the list empty,
 * seeds four visits in different states through VisitsOnServer, and refreshes by calling the swipe
 * container's listener. Each tab's rows are then read in their shown order as "name | date |
 * status colour" strings. Last, a completed visit must open the rating screen and an expired one
 * the detail screen.
 */
package com.alnovo.go_beauty_client.ui.main.order.visits;

import static com.alnovo.go_beauty_client.AppTestSupport.server;
import static com.alnovo.go_beauty_client.AppTestSupport.shown;
import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.hoursAhead;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
        // Clicking the tab refills the list; a hidden list means the empty view is shown, so no
        // rows are returned.
        main.findViewById(tabId).performClick();
        RecyclerView list = main.findViewById(R.id.rvVisitations);
        List<String> rows = new ArrayList<>();
        if (!list.isShown()) {
            return rows;
        }
        // RecyclerView adds its child rows only when laid out, so it is measured and laid out at
        // 1080×1920 before the children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView status = row.findViewById(R.id.tvStatus);
            // A row reads like "Hair | <date> | Pending <colour>", the colour being the ARGB hex
            // of the status text; the status part is left out when the status view is hidden.
            rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvDate)).getText()
                    + (status.isShown() ? " | " + status.getText() + " " + Integer.toHexString(status.getCurrentTextColor()) : ""));
        }
        return rows;
    }

    private static String date(long at) {
        // English month names in the default time zone, as the rows show them.
        return new SimpleDateFormat("dd MMM yyyy / HH:mm", Locale.ENGLISH).format(at);
    }

    private static String colour(Activity main, int colorRes) {
        // Hex of the resolved colour resource, comparable with the getCurrentTextColor value in
        // rows.
        return Integer.toHexString(ContextCompat.getColor(main, colorRes));
    }

    @Test
    public void pullToRefreshShowsTheServersVisitsByTabAndTheyOpen() throws Exception {
        String session = VisitsOnServer.userWithCard("visits.list@example.com", "secret1");
        Activity main = VisitsOnServer.openMain("visits.list@example.com", "secret1").get();
        main.findViewById(R.id.menuHistory).performClick();
        AppTestSupport.settle();
        assertTrue(main.findViewById(R.id.emptyView).isShown());
        // The default tab has its own empty text, and the other tab's differs, as the next two
        // lines check.
        assertEquals("You have no upcoming visits.", text(main, R.id.emptyView));
        assertEquals(0, rows(main, R.id.tabOther).size());
        assertEquals("You have no visits.", text(main, R.id.emptyView));

        long pendingAt = hoursAhead(48), acceptedAt = hoursAhead(72);
        order(session, pendingAt, "101", null);
        // Accepted with sp2 assigned, 72 hours ahead.
        server.setRequestStatus(order(session, acceptedAt, "201", null), "ACCEPTED", "sp2");
        // the completed and the expired visit are booked three seconds ahead, and their time passes
        long completedAt = hoursAhead(0) + 3000, expiredAt = completedAt;
        String completed = order(session, completedAt, "301", "sp1");
        order(session, expiredAt, "401", null);
        // Sleeps until half a second after the booked time; Math.max keeps the wait from going
        // negative, which Thread.sleep rejects. If 200 ms have passed since hoursAhead(0), it
        // sleeps 3300 ms.
        Thread.sleep(Math.max(0, completedAt + 500 - System.currentTimeMillis()));
        server.setRequestStatus(completed, "COMPLETED", null);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainerEmpty);
        // The refresh listener is read from SwipeRefreshLayout's mListener field and called
        // directly, in place of the pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppTestSupport.settle();

        // The accepted visit is listed above the pending one, though it is booked later.
        assertEquals(Arrays.asList(
                "Manicure and pedicure | " + date(acceptedAt) + " | Accepted " + colour(main, R.color.colorAccepted),
                "Hair | " + date(pendingAt) + " | Pending " + colour(main, R.color.colorPending)),
                rows(main, R.id.tabPending));
        // The completed row has no status part because its status view is hidden.
        assertEquals(Arrays.asList("Make-up | " + date(completedAt)), rows(main, R.id.tabCompleted));
        // The expired visit goes to the other tab, coloured with colorCanceled.
        assertEquals(Arrays.asList("Massage | " + date(expiredAt) + " | Expired " + colour(main, R.color.colorCanceled)),
                rows(main, R.id.tabOther));
        assertFalse(main.findViewById(R.id.emptyView).isShown());

        // a completed visit not yet rated opens the rating screen, any other its detail
        VisitsOnServer.openVisit(main, R.id.tabCompleted, "Make-up");
        assertTrue(shown(main) instanceof RateFragment);
        // Back to the list before opening the next visit.
        main.onBackPressed();
        AppTestSupport.settle();
        VisitsOnServer.openVisit(main, R.id.tabOther, "Massage");
        assertTrue(shown(main) instanceof VisitDetailFragment);
        // The detail shows the expired status.
        assertEquals("Expired", text(main, R.id.tvStatus));
    }
}
