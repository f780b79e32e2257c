/*
 * Robolectric tests of the visit detail screen: each test puts a user and visits on the test
 * backend through VisitsOnServer, changes their status with server.setRequestStatus, logs in and
 * opens the visit from a tab of the visits list. Buttons on the detail then cancel, reorder, copy
 * or refund the visit. The tests read the outcome from the latest dialog's message or the newest
 * snackbar, and from the request as the server stores it. Success dialogs lead back to the
 * category screen, or to the list after a refund, and each test registers its own email.
 */
package com.alnovo.go_beauty_client.ui.main.order.visitdetail;

import static com.alnovo.go_beauty_client.AppTestSupport.server;
import static com.alnovo.go_beauty_client.AppTestSupport.text;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.hoursAhead;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.openVisit;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.order;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.stored;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.utc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.order.category.CategoryFragment;
import com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitDetailFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** Taps the view; returns the message of the latest dialog. */
    private static String tap(View view) {
        view.performClick();
        // Lets the request started by the click finish, so its result dialog exists before the
        // latest dialog is read.
        AppTestSupport.settle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    /** Taps the view and takes the suggested date and time in the pickers, tomorrow at 10:00. */
    private static String tapAndPickDate(View view) {
        // The click opens the date picker; accepting it and settling brings up the time picker, so
        // the second getLatestDialog must come after settle() or it would find the date picker
        // again.
        view.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        return tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static String tomorrowAt10() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        // Calendar.set with hour, minute and second keeps the milliseconds from getInstance, so
        // the division below drops them: a value ending in 457 ms ends in 000 afterwards. The
        // local time is then written in the server's UTC format.
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 10, 0, 0);
        return utc(at.getTimeInMillis() / 1000 * 1000);
    }

    /** OK on the latest dialog leads back to the order page. */
    private static void okToCategories(Activity main) {
        // btnYes closes the success dialog; the settle lets the navigation back finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.shown(main) instanceof CategoryFragment);
    }

    /** The message of the newest snackbar shown. */
    private static String snackbar(Activity main) {
        String screen = AppTestSupport.describe(main.getWindow().getDecorView());
        // 16 is the length of `#snackbar_text "`, so at points at the message's first character;
        // lastIndexOf picks the newest snackbar when several are described.
        int at = screen.lastIndexOf("#snackbar_text \"") + 16;
        return screen.substring(at, screen.indexOf('"', at));
    }

    @Test
    public void detailShowsTheVisitAndCancelsItWithAReason() throws Exception {
        String email = "detail.cancel@example.com";
        // A visit 48 hours ahead for service 101, ordered to all specialists since no provider is
        // given.
        String id = order(VisitsOnServer.userWithCard(email, "secret1"), hoursAhead(48), "101", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabPending, "Hair");

        assertEquals(id, text(main, R.id.tvOrderNumber));
        assertEquals("Pending", text(main, R.id.tvStatus));
        assertEquals("Women's haircut", text(main, R.id.tvServiceName));
        // Price and cents sit in two views, joined here to "35.00".
        assertEquals("35.00", text(main, R.id.tvPrice) + text(main, R.id.tvPriceCoins));
        assertEquals("Vitosha Blvd 1, Sofia", text(main, R.id.tvAddress));
        assertEquals("Card **** 4111", text(main, R.id.tvPayment));
        assertTrue(main.findViewById(R.id.tvCancelInfo).isShown());

        // For a pending visit this button opens the cancel dialog with a reason field.
        main.findViewById(R.id.btnMakeOrder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancelVisitation).performClick();
        AppTestSupport.settle();
        // Cancelling with an empty reason leaves the dialog open and changes nothing, as the
        // unchanged PENDING status shows.
        assertTrue(dialog.isShowing());
        assertEquals("PENDING", stored(email, id).get("status").getAsString());
        ((EditText) dialog.findViewById(R.id.etReason)).setText("My plans changed");
        assertEquals("The visit was cancelled.", tap(dialog.findViewById(R.id.btnCancelVisitation)));
        assertEquals("CLIENT_CANCELED", stored(email, id).get("status").getAsString());
        okToCategories(main);
    }

    @Test
    public void leavingTheDetailBeforeTheStoredCardIsReadKeepsTheAppRunning() throws Exception {
        order(VisitsOnServer.userWithCard("detail.leave@example.com", "secret1"), hoursAhead(48), "101", null);
        FragmentActivity main = (FragmentActivity) VisitsOnServer.openMain("detail.leave@example.com", "secret1").get();
        View seeMore = VisitsOnServer.seeMore(main, R.id.tabPending, "Hair");
        ProcessMemory.forget(); // the stored customer is read again on the storage's own thread

        // With the cache cleared, opening the detail makes it read the stored customer
        // asynchronously.
        seeMore.performClick();
        // executePendingTransactions rather than settle() shows the detail while that read is
        // still outstanding; the detail is popped at once, and the settle afterwards lets the late
        // result arrive with the fragment gone, which must not stop the app.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppTestSupport.shown(main) instanceof VisitDetailFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        AppTestSupport.settle();
        assertFalse(AppTestSupport.shown(main) instanceof VisitDetailFragment);
    }

    @Test
    public void repeatPicksANewDateAndDuplicatesTheVisit() throws Exception {
        String email = "detail.repeat@example.com";
        String id = order(VisitsOnServer.userWithCard(email, "secret1"), hoursAhead(5), "401", null);
        // Marked EXPIRED, the visit appears under the other tab, where the button offers ordering
        // again.
        server.setRequestStatus(id, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabOther, "Massage");
        assertEquals("Order again", text(main, R.id.btnMakeOrder));

        assertEquals("Your order was sent.", tapAndPickDate(main.findViewById(R.id.btnMakeOrder)));
        // The reorder is a new request, so the user now has two; index 1 is the new one, which
        // carries the picked time and the first visit's service 401.
        List<JsonObject> requests = server.requests(email);
        assertEquals(2, requests.size());
        assertEquals(tomorrowAt10(), requests.get(1).get("appointment").getAsString());
        assertEquals("PENDING", requests.get(1).get("status").getAsString());
        assertEquals("401", requests.get(1).getAsJsonArray("services").get(0).getAsJsonObject().get("id").getAsString());
        okToCategories(main);
    }

    @Test
    public void declinedDirectVisitGoesToAllOrIsCopiedWithItsSpecialist() throws Exception {
        String email = "detail.direct@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        // Both visits are direct to sp1 and then declined; declined visits still show under the
        // pending tab.
        String toAll = order(session, hoursAhead(30), "101", "sp1");
        server.setRequestStatus(toAll, "DECLINED", null);
        server.setRequestStatus(order(session, hoursAhead(40), "301", "sp1"), "DECLINED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();

        openVisit(main, R.id.tabPending, "Hair");
        // For the declined Hair visit the button resends without any picker: the same request
        // becomes PENDING and is no longer direct.
        assertEquals("Your order was sent.", tap(main.findViewById(R.id.btnMakeOrder)));
        assertEquals("PENDING", stored(email, toAll).get("status").getAsString());
        assertFalse(stored(email, toAll).get("isDirect").getAsBoolean());
        okToCategories(main);

        openVisit(main, R.id.tabPending, "Make-up");
        // Copying the Make-up visit picks a new time and makes a third request, direct to sp1; the
        // count of 3 shows that the resend above added none.
        assertEquals("Your order was sent to the specialist.", tapAndPickDate(main.findViewById(R.id.btnCopyOrder)));
        List<JsonObject> requests = server.requests(email);
        assertEquals(3, requests.size());
        assertTrue(requests.get(2).get("isDirect").getAsBoolean());
        assertEquals("sp1", requests.get(2).getAsJsonObject("provider").get("id").getAsString());
        assertEquals(tomorrowAt10(), requests.get(2).get("appointment").getAsString());
        okToCategories(main);
    }

    @Test
    public void refundOfAnExpiredVisitIsConfirmed() throws Exception {
        String email = "detail.refund@example.com";
        String id = order(VisitsOnServer.userWithCard(email, "secret1"), hoursAhead(50), "201", null);
        server.setRequestStatus(id, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabOther, "Manicure and pedicure");

        // Refunding the expired visit turns its stored status to REFUNDED.
        assertEquals("The refund was requested.", tap(main.findViewById(R.id.btnRejectCanceledOrder)));
        assertEquals("REFUNDED", stored(email, id).get("status").getAsString());
        // Unlike the other success dialogs, this one returns to the visits list rather than the
        // category screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();
        assertTrue(main.findViewById(R.id.rvVisitations).isShown());
    }

    @Test
    public void cancelAndRefundFailuresShowTheirMessages() throws Exception {
        String email = "detail.errors@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        String pending = order(session, hoursAhead(48), "101", null);
        String expired = order(session, hoursAhead(50), "401", null);
        server.setRequestStatus(expired, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();

        // the specialist declined meanwhile: CANCEL_FAILED
        openVisit(main, R.id.tabPending, "Hair");
        // Declined after the detail was opened, so the screen still offers cancelling.
        server.setRequestStatus(pending, "DECLINED", null);
        main.findViewById(R.id.btnMakeOrder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReason)).setText("My plans changed");
        dialog.findViewById(R.id.btnCancelVisitation).performClick();
        AppTestSupport.settle();
        // The first argument is only the failure text, naming the error the server reports in this
        // case.
        assertEquals("CANCEL_FAILED", "The visit could not be cancelled.", snackbar(main));
        // A failed cancel leaves the server's DECLINED status as it was.
        assertEquals("DECLINED", stored(email, pending).get("status").getAsString());

        // each message differs from the one before, so each shows anew
        main.onBackPressed();
        AppTestSupport.settle();
        openVisit(main, R.id.tabOther, "Massage");
        // Saves a card with an earlier MM/YY expiry than the one userWithCard saved; the refund
        // then fails at payment.
        VisitsOnServer.saveCard(session, "01/20");
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("PAYMENT_REFUND_FAILED", "The refund failed.", snackbar(main));

        // A completed visit is refused as not refundable.
        server.setRequestStatus(expired, "COMPLETED", null);
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("REQUEST_NOT_REFUNDABLE", "This order cannot be refunded.", snackbar(main));

        server.setRequestStatus(expired, "EXPIRED", null);
        // Back to EXPIRED but with no card at all; the refund fails with the same text as at
        // payment, and the status stays EXPIRED.
        VisitsOnServer.removeCard(session);
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("REFUND_FAILED", "The refund failed.", snackbar(main));
        assertEquals("EXPIRED", stored(email, expired).get("status").getAsString());
    }
}
