package com.alnovo.go_beauty_client.ui.main.order.visitdetail;

import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.hoursAhead;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.openVisit;
import static com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitDetailFragmentTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the view, then returns the message of the dialog that appeared. */
    private static String tapForDialog(Activity main, int id) {
        main.findViewById(id).performClick();
        AppTestSupport.settle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    /** Answers the date and the time pickers with their suggestion, tomorrow at 10:00. */
    private static void pickSuggestedDate() {
        for (int picker = 0; picker < 2; picker++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.settle();
        }
    }

    private static String tomorrowAt10() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return utc.format(at.getTime());
    }

    private static JsonObject stored(String email, String id) {
        for (JsonObject request : AppTestSupport.server.requests(email)) {
            if (request.get("id").getAsString().equals(id)) {
                return request;
            }
        }
        return null;
    }

    private static List<JsonObject> others(String email, String... ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject request : AppTestSupport.server.requests(email)) {
            if (!java.util.Arrays.asList(ids).contains(request.get("id").getAsString())) {
                out.add(request);
            }
        }
        return out;
    }

    private static void okAndBackToCategories(Activity main) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppTestSupport.settle();
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.mainContainer) instanceof CategoryFragment);
    }

    /** The newest snackbar's message. */
    private static String snackbar(Activity main) {
        List<View> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), found);
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void detailShowsTheVisitAndCancelsItWithAReason() throws Exception {
        String email = "detail.cancel@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        String id = order(session, hoursAhead(48), "101", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabPending, "Hair");

        assertEquals(id, text(main, R.id.tvOrderNumber));
        assertEquals("Pending", text(main, R.id.tvStatus));
        assertEquals("Women's haircut", text(main, R.id.tvServiceName));
        assertEquals("35.", text(main, R.id.tvPrice));
        assertEquals("00", text(main, R.id.tvPriceCoins));
        assertEquals("Vitosha Blvd 1, Sofia", text(main, R.id.tvAddress));
        assertEquals("English", text(main, R.id.tvPreferredLanguage));
        assertEquals("Card **** 4111", text(main, R.id.tvPayment));
        assertTrue(main.findViewById(R.id.tvCancelInfo).isShown());
        assertEquals("Cancel visit", text(main, R.id.btnMakeOrder));

        main.findViewById(R.id.btnMakeOrder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancelVisitation).performClick();
        AppTestSupport.settle();
        assertTrue(dialog.isShowing());
        assertEquals("PENDING", stored(email, id).get("status").getAsString());
        ((EditText) dialog.findViewById(R.id.etReason)).setText("My plans changed");
        assertEquals("The visit was cancelled.", tapForDialogAfter(dialog.findViewById(R.id.btnCancelVisitation)));
        assertEquals("CLIENT_CANCELED", stored(email, id).get("status").getAsString());
        okAndBackToCategories(main);
    }

    private static String tapForDialogAfter(View view) {
        view.performClick();
        AppTestSupport.settle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void repeatPicksANewDateAndDuplicatesTheVisit() throws Exception {
        String email = "detail.repeat@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        String id = order(session, hoursAhead(5), "401", null);
        AppTestSupport.server.setRequestStatus(id, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabOther, "Massage");
        assertEquals("Order again", text(main, R.id.btnMakeOrder));

        main.findViewById(R.id.btnMakeOrder).performClick();
        pickSuggestedDate();

        assertEquals("Your order was sent.", text(ShadowDialog.getLatestDialog()));
        List<JsonObject> copies = others(email, id);
        assertEquals(1, copies.size());
        assertEquals(tomorrowAt10(), copies.get(0).get("appointment").getAsString());
        assertEquals("PENDING", copies.get(0).get("status").getAsString());
        assertEquals("Massage", copies.get(0).getAsJsonObject("category").get("nameEn").getAsString());
        okAndBackToCategories(main);
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void declinedDirectVisitGoesToAllOrIsCopiedWithItsSpecialist() throws Exception {
        String email = "detail.direct@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        String toAll = order(session, hoursAhead(30), "101", "sp1");
        String copied = order(session, hoursAhead(40), "301", "sp1");
        AppTestSupport.server.setRequestStatus(toAll, "DECLINED", null);
        AppTestSupport.server.setRequestStatus(copied, "DECLINED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();

        openVisit(main, R.id.tabPending, "Hair");
        assertEquals("Your order was sent.", tapForDialog(main, R.id.btnMakeOrder));
        JsonObject published = stored(email, toAll);
        assertEquals("PENDING", published.get("status").getAsString());
        assertTrue(!published.get("isDirect").getAsBoolean());
        okAndBackToCategories(main);

        openVisit(main, R.id.tabPending, "Make-up");
        main.findViewById(R.id.btnCopyOrder).performClick();
        pickSuggestedDate();
        assertEquals("Your order was sent to the specialist.",
                text(ShadowDialog.getLatestDialog()));
        List<JsonObject> copies = others(email, toAll, copied);
        assertEquals(1, copies.size());
        assertTrue(copies.get(0).get("isDirect").getAsBoolean());
        assertEquals("sp1", copies.get(0).getAsJsonObject("provider").get("id").getAsString());
        assertEquals(tomorrowAt10(), copies.get(0).get("appointment").getAsString());
        okAndBackToCategories(main);
    }

    @Test
    public void refundOfAnExpiredVisitIsConfirmed() throws Exception {
        String email = "detail.refund@example.com";
        String session = VisitsOnServer.userWithCard(email, "secret1");
        String id = order(session, hoursAhead(50), "201", null);
        AppTestSupport.server.setRequestStatus(id, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();
        openVisit(main, R.id.tabOther, "Manicure and pedicure");

        assertEquals("The refund was requested.", tapForDialog(main, R.id.btnRejectCanceledOrder));
        assertEquals("REFUNDED", stored(email, id).get("status").getAsString());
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
        AppTestSupport.server.setRequestStatus(expired, "EXPIRED", null);
        Activity main = VisitsOnServer.openMain(email, "secret1").get();

        // CANCEL_FAILED: the specialist declined meanwhile
        openVisit(main, R.id.tabPending, "Hair");
        AppTestSupport.server.setRequestStatus(pending, "DECLINED", null);
        main.findViewById(R.id.btnMakeOrder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReason)).setText("My plans changed");
        dialog.findViewById(R.id.btnCancelVisitation).performClick();
        AppTestSupport.settle();
        assertEquals("The visit could not be cancelled.", snackbar(main));

        // REFUND_FAILED: no card to pay back to; PAYMENT_REFUND_FAILED: the card has expired
        main.onBackPressed();
        AppTestSupport.settle();
        openVisit(main, R.id.tabOther, "Massage");
        VisitsOnServer.removeCard(session);
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("The refund failed.", snackbar(main));
        VisitsOnServer.saveCard(session, "01/20");
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("The refund failed.", snackbar(main));

        // REQUEST_NOT_REFUNDABLE: no longer refundable on the server
        AppTestSupport.server.setRequestStatus(expired, "COMPLETED", null);
        main.findViewById(R.id.btnRejectCanceledOrder).performClick();
        AppTestSupport.settle();
        assertEquals("This order cannot be refunded.", snackbar(main));
        assertEquals("COMPLETED", stored(email, expired).get("status").getAsString());
    }
}
