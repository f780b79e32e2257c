/*
 * Tests rating a completed visit. openRating logs in, has the backend create a visit completed by
 * a specialist, and opens the first row of the history's completed tab. One test rates with four
 * stars and feedback, then expects the server's request to be rated and the category page to be
 * shown. The other expects a snackbar message when no star is picked or when the server refuses.
 */
package com.alnovo.go_beauty_client.ui.main.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.order.category.CategoryFragment;
import com.alnovo.go_beauty_client.ui.main.specialists.ClientCalls;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateVisitTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** Logs in with one completed visit and opens it from the completed tab of the visits. */
    private static Activity openRating(String email) throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn(email, "secret1").get());
        // The visit is created before History is opened, so the list loads it.
        ClientCalls.completedVisit(email, "secret1", "sp2");
        main.findViewById(R.id.menuHistory).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.tabCompleted).performClick();
        AppTestSupport.settle();
        // A phone-sized layout is forced so the RecyclerView creates its first row.
        ClientCalls.layout(main.findViewById(R.id.mainContainer));
        ((RecyclerView) main.findViewById(R.id.rvVisitations)).getChildAt(0).findViewById(R.id.tvSeeMore).performClick();
        AppTestSupport.settle();
        return main;
    }

    private static JsonObject visit(String email) {
        // openRating creates a single request, so index 0 is that visit.
        return AppTestSupport.server.requests(email).get(0);
    }

    private static String message(Activity main) {
        // Reads the text of the Material snackbar currently shown in the activity.
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void starsAndFeedbackAreSentThenTheOrderPageOpens() throws Exception {
        String email = "rate1@example.com";
        Activity main = openRating(email);
        // The page names the specialist that completedVisit set as provider.
        assertEquals("Елена Петрова", ((TextView) main.findViewById(R.id.mainContainer).findViewById(R.id.tvName)).getText().toString());

        // The fourth star gives the value 4 that the server must record.
        main.findViewById(R.id.ivStarRate4).performClick();
        ((TextView) main.findViewById(R.id.etLeaveFeedback)).setText("Lovely haircut");
        main.findViewById(R.id.btnRate).performClick();
        AppTestSupport.settle();

        assertEquals(4, visit(email).get("ratingFromClient").getAsInt());
        assertEquals(true, visit(email).get("isRated").getAsBoolean());
        // A successful rating moves the app on to CategoryFragment.
        assertEquals(CategoryFragment.class, AppTestSupport.shown(main).getClass());
    }

    @Test
    public void noStarOrAServerRefusalIsShownAndNothingIsRated() throws Exception {
        String email = "rate2@example.com";
        Activity main = openRating(email);

        // Pressing rate with no star picked shows err_no_rating_selected.
        main.findViewById(R.id.btnRate).performClick();
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.err_no_rating_selected), message(main));

        // the visit is no longer one the server lets the client rate
        AppTestSupport.server.setRequestStatus(visit(email).get("id").getAsString(), "SERVICE_PROVIDER_CANCEL", null);
        // Two stars are now picked, so the refusal comes from the server: err_rate_failed is
        // shown, isRated stays false and RateFragment stays open.
        main.findViewById(R.id.ivStarRate2).performClick();
        main.findViewById(R.id.btnRate).performClick();
        AppTestSupport.settle();
        assertEquals(main.getString(R.string.err_rate_failed), message(main));
        assertFalse(visit(email).get("isRated").getAsBoolean());
        assertEquals(RateFragment.class, AppTestSupport.shown(main).getClass());
    }
}
