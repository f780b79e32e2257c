/*
 * Checks the order's schedule screen: the date and time pickers, the language and gender choices
 * and the note reaching the detail, the checks on a missing, past or near date, and the choice of
 * a favourite specialist. openSchedule brings each test to the screen through the OrderFlowTest
 * helpers; choose works the spinners' list dialogs, and snackbarSays reads a refusal and lets it
 * time out. The last test changes a specialist's seeded area on the backend through reflection to
 * see the order refused and then accepted.
 */
package com.alnovo.go_beauty_client.ui.main.order.schedule;

import static com.alnovo.go_beauty_client.AppTestSupport.*;
import static com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.ui.main.order.OrderFlowTest;
import com.alnovo.go_beauty_client.utils.VisitUtils;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.DeviceGeocoder.class)
public class OrderScheduleFragmentTest {

    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /**
     * card goes to orderUpToTheAddress: null adds no card, true saves one on the server first.
     */
    private static FragmentActivity openSchedule(String email, Boolean card) throws Exception {
        grantLocation();
        FragmentActivity main = openOrder(email);
        orderUpToTheAddress(main, email, card, "Hair", "Women's haircut");
        orderUpToTheSchedule(main);
        return main;
    }

    /** Opens the spinner's list and ticks these entries. */
    private static void choose(FragmentActivity main, int spinner, String... items) {
        // The spinner's click opens a list dialog, then found as the latest dialog.
        main.findViewById(spinner).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (String item : items) {
            for (int i = 0; i < list.getCount(); i++) {
                // Each entry whose text equals the item is clicked, so an item missing from the
                // list is silently skipped.
                if (item.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
            }
        }
        // A list that closes itself on a click leaves nothing to confirm; otherwise the positive
        // button applies the ticks.
        if (dialog.isShowing()) dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static boolean snackbarSays(FragmentActivity main, int message) {
        boolean shown = screen(main).contains("#snackbar_text \"" + main.getString(message) + "\"");
        // The looper is advanced five seconds after reading, so the snackbar is gone before the
        // next check even when the result is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    @Test
    public void theDateLanguagesGenderAndNoteGoIntoTheVisitDetail() throws Exception {
        FragmentActivity main = openSchedule("schedule1@example.com", null);
        Calendar when = at(1, 15, 0);
        click(main, R.id.llDate);
        pickDate(when);
        // The text the screen shows for the date, in the app's own format, reused for the detail
        // check.
        String date = VisitUtils.createDateFormat().format(when.getTime());
        assertTrue(screen(main).contains("#tvDate \"" + date + "\""));
        choose(main, R.id.languageSpinner, "English", "Russian");
        choose(main, R.id.prefsSexSpinner, main.getString(R.string.female));
        // book opens the pickers again with the same time and adds the note before going to the
        // detail.
        book(main, when);

        String detail = screen(main);
        for (String shown : new String[]{date, "English, Russian", main.getString(R.string.female), "Second floor"}) {
            assertTrue(shown + " in\n" + detail, detail.contains("\"" + shown + "\""));
        }
        Visit visit = visit(main);
        assertEquals("en", visit.getLanguages().get(0).getId());
        assertEquals("ru", visit.getLanguages().get(1).getId());
        assertEquals("FEMALE", visit.getGenderPreference());
        // Equal to the millisecond because at clears seconds and milliseconds.
        assertEquals(when.getTimeInMillis(), visit.getDate().getTimeInMillis());
    }

    @Test
    public void withoutADateNothingGoesOnAndPastOrNearTimesAreCaught() throws Exception {
        FragmentActivity main = openSchedule("schedule2@example.com", null);
        // With no date, both going on and choosing a specialist are refused with the same
        // snackbar, and the screen stays.
        click(main, R.id.btnGoOrder);
        assertTrue(snackbarSays(main, R.string.err_no_date_selected));
        tap(main, main.getString(R.string.lbl_add_specialist));
        assertTrue(snackbarSays(main, R.string.err_no_date_selected));
        assertTrue(shown(main) instanceof OrderScheduleFragment);

        TimeZone zone = TimeZone.getDefault();
        try {
            // At 12:00 device time, 11:00 today is past and 13:00 is one hour ahead, inside the
            // near-date warning.
            clockAt(12, 0, 0);
            click(main, R.id.llDate);
            pickDate(at(0, 11, 0));
            assertTrue(dialog().contains(main.getString(R.string.err_date_is_in_past)));
            tap(main, main.getString(R.string.btn_ok));
            // After the past-date message the date picker opens again for a new choice.
            assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

            pickDate(at(0, 13, 0));
            assertTrue(dialog().contains(main.getString(R.string.dialog_date_selected_under_4h)));
            // Cancelling the near-date question puts the date field back to its hint.
            tap(main, main.getString(R.string.dialog_date_selected_under_4h_btn_cancel));
            assertTrue(screen(main).contains("#tvDate \"" + main.getString(R.string.hint_no_date_selected) + "\""));
            click(main, R.id.llDate);
            pickDate(at(0, 13, 0));
            tap(main, main.getString(R.string.dialog_date_selected_under_4h_btn_proceed));
            // The date kept after proceeding shows its time after a slash.
            assertTrue(screen(main).contains(" / 13:00\""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Only favourites fit for the order are offered; the chosen specialist stays on the order, and
     * the server refuses it while the place lies outside her radius.
     */
    @Test
    public void aSpecialistComesFromTheEligibleFavouritesAndTheOrderGoesToThemWhileTheyServeThePlace() throws Exception {
        FragmentActivity main = openSchedule("schedule3@example.com", true);
        click(main, R.id.llDate);
        pickDate(at(1, 12, 30));
        tap(main, main.getString(R.string.lbl_add_specialist));
        assertTrue(dialog().contains(main.getString(R.string.err_no_favorites_for_order)));
        ShadowDialog.getLatestDialog().dismiss();

        String session = session("schedule3@example.com", "secret1");
        // sp1 and sp2 become favourites on the server, and the specialist list opened next shows
        // them.
        call("POST", "clients/v1.0/favorites/sp1", session, null);
        call("POST", "clients/v1.0/favorites/sp2", session, null); // nails only: not for a haircut
        tap(main, main.getString(R.string.lbl_add_specialist));
        assertFalse(dialog().contains("Елена Петрова"));
        tap(main, "Мария Иванова");
        assertTrue(screen(main).contains("#tvName \"Мария Иванова\""));
        assertFalse(screen(main).contains(main.getString(R.string.language_no_option)));
        click(main, R.id.btnGoOrder);
        assertTrue(screen(main).contains("\"Мария Иванова\""));

        // She stops serving the place before the order is confirmed, and then again does.
        Field seed = BackendServer.class.getDeclaredField("seed");
        // seed is a private field of the stub server, opened through reflection; the area below is
        // its live JSON, so a change counts at the server's next check.
        seed.setAccessible(true);
        JsonObject area = ((JsonObject) seed.get(server)).getAsJsonArray("specialists").get(0) // sp1
                .getAsJsonObject().getAsJsonObject("area");
        try {
            // Radius 0 puts the chosen address outside the area for this one click; finally puts
            // 10 back so the retry and later tests see the area again.
            area.addProperty("radiusKm", 0);
            click(main, R.id.btnMakeOrder);
        } finally {
            area.addProperty("radiusKm", 10);
        }
        assertTrue(snackbarSays(main, R.string.err_order_specialist_not_available));
        // The same detail is sent again and now succeeds, creating one direct request for sp1.
        click(main, R.id.btnMakeOrder);

        assertTrue(dialog().contains(main.getString(R.string.lbl_visitation_created_with_specialist)));
        JsonObject request = server.requests("schedule3@example.com").get(0);
        assertTrue(request.get("isDirect").getAsBoolean());
        assertEquals("sp1", request.getAsJsonObject("provider").get("id").getAsString());
    }
}
