/*
 * Drives the client's order screens end to end under Robolectric against the backend that
 * startBackend brings up, and holds the helpers that play the user and the device, which the other
 * order tests import statically. The helpers find and tap views by their visible text, feed
 * location fixes and geocoder answers, work the date and time pickers, shift the default time
 * zone, and save a card through the payment gateway endpoints. A booking needs a fixed order of
 * calls: openOrder, orderUpToTheAddress, orderUpToTheSchedule, book, then the make-order click.
 * Static state is shared between tests: the geocoder's line, the default time zone and the
 * backend's stored requests.
 */
package com.alnovo.go_beauty_client.ui.main.order;

import static com.alnovo.go_beauty_client.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.network.GeocodeAddressIntentService;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.ui.main.order.category.CategoryFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The order from the categories to a created request, and its refusals; the helpers play user and device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.DeviceGeocoder.class)
public class OrderFlowTest {

    /** Plays the device's geocoder: every point is at the address line set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the helper geocode and the shadow instance that Robolectric creates on its
         * own share it; it keeps its value across tests until geocode sets it again.
         */
        static String line;

        /**
         * Ignores maxResults and always answers exactly one address at the asked point, so the
         * address a screen shows depends only on line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    /**
     * Brings the backend up before any test of the class; logins, the server's checks and
     * server.requests all go through it.
     */
    @BeforeClass
    public static void backend() {
        startBackend();
    }

    /** Logs a new user in; MainActivity shows the categories. */
    public static FragmentActivity openOrder(String email) throws Exception {
        // launchLoggedIn logs the user in with password secret1 and startNext takes the activity
        // opened next; serverCard and the session calls elsewhere log in with that same password.
        return (FragmentActivity) startNext(launchLoggedIn(email, "secret1").get());
    }

    public static String screen(Activity activity) {
        // describe turns the whole view tree into text; the tests look for a view's full text as a
        // quoted string and for a view with an id as "#id" followed by its quoted text.
        return describe(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, or "" when none shows. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing decides whether anything is on
        // top.
        return d == null || !d.isShowing() ? "" : describe(d.getWindow().getDecorView());
    }

    /** Taps the view that shows this text, on the dialog on top or else on the screen. */
    public static void tap(Activity activity, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog covers the screen, so only its views are searched then; when no visible
        // view shows the text, view is null and the loop below fails with an exception.
        View view = find((d != null && d.isShowing() ? d.getWindow() : activity.getWindow()).getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        // Texts often sit in a plain TextView inside a clickable row or button, so the click goes
        // to the first clickable ancestor; settle then runs what the click posted.
        view.performClick();
        settle();
    }

    /**
     * Depth-first in child order, returning the first match; a view that is not VISIBLE hides its
     * whole subtree, so INVISIBLE and GONE views never match.
     */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Whole text after trim: "Hair" matches " Hair " but not "Hair care".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The visit that the screen on top was given. */
    public static Visit visit(FragmentActivity main) {
        // The key the Visit is stored under doesn't matter: the first Visit-valued entry is
        // returned, and null when there is none.
        Bundle args = shown(main).getArguments();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof Visit) return (Visit) args.get(key);
        }
        return null;
    }

    public static void grantLocation() {
        // Granted to the application before the screen asks, so no permission request is needed;
        // tests that skip this see the screen's own request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device gets a fix; the map goes there and, once the camera stops, shows its address. */
    public static void locate(Activity activity, double latitude, double longitude, String line) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to the listeners registered at this moment, so
        // the screen must already be waiting for updates.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the map move to the fix and the camera's stop start the geocoding service; only
        // then can geocode find its intent.
        settle();
        geocode(line);
    }

    /** Runs the geocoding that the map asked for, as the device would. */
    public static void geocode(String line) {
        // Set first, because the shadow geocoder reads it while the service handles the intent.
        DeviceGeocoder.line = line;
        // Drains every started service from the application's queue: intents for other services
        // are taken off and not run, and several queued geocoding intents all run with the same
        // line.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(GeocodeAddressIntentService.class.getName())) {
                // Creates the service and runs its intent handling synchronously on this thread,
                // so what it hands back is waiting when settle runs.
                Robolectric.buildIntentService(GeocodeAddressIntentService.class, started).create().handleIntent();
            }
        }
        settle();
    }

    public static GoogleMap map(Activity activity) {
        // One-element array as a holder the lambda can write; map[0] stays null if the callback
        // has not run by the time settle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        settle();
        return map[0];
    }

    /** Picks the day, then the time, in the pickers that the date field opened. */
    public static void pickDate(Calendar when) {
        // The date picker opened by the date field must be the latest dialog; any other dialog
        // there fails the cast.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and the picker both count months from zero, so the month passes through
        // unchanged, e.g. May is 4 in both.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the date opens the time picker, which is now the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Today (days 0) or later at this time, on the device's clock. */
    public static Calendar at(int days, int hour, int minute) {
        // Calendar.getInstance reads the default time zone, so after clockAt the day and hour are
        // those of the shifted device clock.
        Calendar when = Calendar.getInstance();
        // add rolls over months and years: days 1 on 31 December gives 1 January, and the hour and
        // minute are then set on that day.
        when.add(Calendar.DATE, days);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the value equals what the pickers produce, which
        // the tests compare to the millisecond.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    /** Moves the device into a zone where its clock reads this time now; callers put the zone back. */
    public static void clockAt(int hour, int minute, int second) {
        long day = 24 * 3600 * 1000L;
        // The wanted time of day minus the current UTC time of day, in milliseconds: wanting
        // 12:00:00 at 10:00 UTC gives 43 200 000 − 36 000 000 = 7 200 000, two hours ahead.
        long offset = ((hour * 60L + minute) * 60 + second) * 1000 - System.currentTimeMillis() % day;
        // Folds the offset into [−12 h, +12 h): wanting 12:00 at 23:00 UTC gives −39 600 000, and
        // (−39 600 000 + 86 400 000 + 43 200 000) % 86 400 000 − 43 200 000 stays −39 600 000,
        // eleven hours behind; adding a day first keeps the remainder positive. The clock keeps
        // running, so it reads the wanted time only at this moment.
        TimeZone.setDefault(new SimpleTimeZone((int) (((offset % day) + day + day / 2) % day - day / 2), "Device"));
    }

    /** Saves the user's card on the server through the payment gateway, as the card screen does. */
    public static void serverCard(String email) throws Exception {
        // A fresh random key per call, so each call starts its own gateway authorization.
        String key = UUID.randomUUID().toString();
        server.authorizeEpayKey(key, "Ana Petrova", "Visa 4242", "12/30");
        // The gateway steps must run in this order, each needing the previous answer: the key is
        // exchanged for a code, the code for a token, and the token for the card's first payment
        // instrument.
        String code = call("GET", "epay/v3/api/api/code/get?KEY=" + key, null, null).getAsJsonObject().get("code").getAsString();
        String token = call("GET", "epay/v3/api/api/token/get?CODE=" + code, null, null).getAsJsonObject().get("TOKEN").getAsString();
        String card = call("GET", "epay/v3/api/user/info/pins?TOKEN=" + token, null, null).getAsJsonObject()
                .getAsJsonArray("payment_instruments").get(0).getAsJsonObject().get("ID").getAsString();
        // Stores the token and the instrument's ID in the client's payment details under the
        // user's session; only after this does the server hold the card.
        call("POST", "clients/v1.0/payment-details", session(email, "secret1"),
                "{\"token\":{\"TOKEN\":\"" + token + "\"},\"paymentInstrument\":{\"ID\":\"" + card + "\"}}");
    }

    /** Plays the Flutter card screen: it saves the card on the server (or not) and answers RESULT_CARD. */
    public static void flutterAddsCard(String email, boolean onServer) throws Exception {
        if (onServer) serverCard(email);
        // Calls the handler the app registered on the shared channel directly, as if the card
        // screen had sent RESULT_CARD; the card data here is the same whatever onServer is, so
        // with onServer false the app sees a card the server never got.
        FlutterHelper.getInstance().getChannel().getMethodCallHandler().onMethodCall(new MethodCall("RESULT_CARD",
                "{\"card\":{\"cardDigits\":\"4242\",\"cardHolderName\":\"Ana Petrova\",\"cardName\":\"Visa 4242\","
                        + "\"expiryYear\":2030,\"expiryMonth\":12}}"), new MethodChannel.Result() {
            public void success(Object result) {
            }

            public void notImplemented() {
            }
        });
        // Runs whatever the handler posted to the main looper before the caller goes on.
        settle();
    }

    /** To the address; without a card the user adds one (card: whether the server got it) or, card null, goes on. */
    public static void orderUpToTheAddress(FragmentActivity main, String email, Boolean card, String category,
                                           String... services) throws Exception {
        tap(main, category);
        for (String service : services) tap(main, service);
        // Confirms the services; a user without a card gets the no-card dialog here.
        click(main, R.id.btnSelectServices);
        // With card given, the no-card dialog must be showing: the user picks add, the card screen
        // answers, and the services are confirmed again, which now goes on to the address.
        if (card != null) {
            tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_add));
            flutterAddsCard(email, card);
            click(main, R.id.btnSelectServices);
        } else if (dialog().contains(main.getString(R.string.dialog_no_card_selected_service))) {
            tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));
        }
    }

    /** On to the date and details, at the device's position. */
    public static void orderUpToTheSchedule(FragmentActivity main) {
        // This line is the address that the schedule, the detail and the created request later
        // carry.
        locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");
        click(main, R.id.btnShowSymptoms);
    }

    /** Picks the date, going on when asked about a near one, writes a note and books. */
    public static void book(FragmentActivity main, Calendar when) {
        click(main, R.id.llDate);
        pickDate(when);
        // Any dialog after picking is taken to be the near-date question; proceed keeps the chosen
        // time.
        if (!dialog().isEmpty()) tap(main, main.getString(R.string.dialog_date_selected_under_4h_btn_proceed));
        type(main, R.id.etNote, "Second floor");
        click(main, R.id.btnGoOrder);
    }

    /**
     * A full order with a card saved on the server: two services, the device's address, tomorrow
     * at 12:30 and a note, checked on the detail and then in the request the server stored.
     */
    @Test
    public void anOrderGoesFromTheCategoriesToACreatedRequest() throws Exception {
        grantLocation();
        FragmentActivity main = openOrder("flow1@example.com");
        orderUpToTheAddress(main, "flow1@example.com", true, "Hair", "Women's haircut", "Men's haircut");
        orderUpToTheSchedule(main);
        book(main, at(1, 12, 30));
        Visit visit = visit(main);
        String detail = screen(main);
        // Each value must be the whole text of some view on the detail, hence the surrounding
        // quotes in the check.
        for (String shown : new String[]{"Hair", "Women's haircut", "Men's haircut", "bul. Vitosha 5, Sofia", "Second floor",
                "55.", main.getString(R.string.card_mask, "4242")}) {
            assertTrue(shown + " in\n" + detail, detail.contains("\"" + shown + "\""));
        }

        // Creating the order shows the confirmation dialog; its OK returns to the category grid.
        click(main, R.id.btnMakeOrder);
        assertTrue(dialog().contains(main.getString(R.string.lbl_visitation_created)));
        tap(main, main.getString(R.string.btn_ok));

        assertTrue(shown(main) instanceof CategoryFragment);
        // Exactly one stored request shows the booking was sent once.
        List<JsonObject> requests = server.requests("flow1@example.com");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0);
        // The id the visit carried on the detail is the id the server stored.
        assertEquals(visit.getId(), request.get("id").getAsString());
        // Ids 101 then 102 must appear in this order in the serialized services.
        assertTrue(request.get("services").toString().matches(".*\"id\":\"101\".*\"id\":\"102\".*"));
        // The visit carries a location id of the loc form, and the request refers to that same
        // location with the fix's address line.
        assertTrue(visit.getLocation().getId().startsWith("loc"));
        assertEquals(visit.getLocation().getId(), request.getAsJsonObject("location").get("id").getAsString());
        assertEquals("bul. Vitosha 5, Sofia", request.getAsJsonObject("location").get("address").getAsString());
        // Compared in formatDate's text form for the same local time.
        assertEquals(ImageVisitHelper.formatDate(at(1, 12, 30)), request.get("appointment").getAsString());
        assertEquals("Second floor", request.get("additionalInformation").getAsString());
        // No specialist was chosen, so the request is not direct.
        assertFalse(request.get("isDirect").getAsBoolean());
    }

    /** Back to the categories, and a new order of one service up to the date and details. */
    private static void orderAgain(FragmentActivity main, String category, String service) throws Exception {
        // Backs out one screen at a time until the category grid shows; on an activity already
        // there the loop does nothing.
        while (!(shown(main) instanceof CategoryFragment)) {
            main.onBackPressed();
            settle();
        }
        // email and card null: no card is added, and a no-card dialog, if one shows, is passed
        // with continue.
        orderUpToTheAddress(main, null, null, category, service);
        orderUpToTheSchedule(main);
    }

    private static void bookAndOrder(FragmentActivity main, Calendar when) {
        book(main, when);
        click(main, R.id.btnMakeOrder);
    }

    private static void assertRefusedWith(FragmentActivity main, int message) {
        assertTrue(screen(main), screen(main).contains("#snackbar_text \"" + main.getString(message) + "\""));
        // Advances the main looper five seconds so the snackbar's timeout runs out and it is gone
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * One user makes four orders in a row and each is refused, first by the app and then by the
     * server; at the end the server holds no request for the user.
     */
    @Test
    public void aMissingCardAndTheServersRefusalsOfANewOrderAreShown() throws Exception {
        String email = "flow2@example.com";
        grantLocation();
        FragmentActivity main = openOrder(email);
        // A freshly opened activity already shows the categories, so orderAgain only orders here.
        orderAgain(main, "Hair", "Women's haircut");
        bookAndOrder(main, at(1, 12, 30));
        // With no card at all the detail's payment line shows the no-card message, and making the
        // order opens a dialog instead.
        assertTrue(screen(main).contains("#tvPayment \"" + main.getString(R.string.err_msg_no_card) + "\""));
        assertTrue(dialog().contains(main.getString(R.string.order_dialog_msg)));
        tap(main, main.getString(R.string.order_dialog_btn_ok));
        // The dialog's OK opens the card screen, a FlutterActivity.
        assertEquals(FlutterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The card screen reports a card that the payment gateway never gave the server.
        flutterAddsCard(email, false);
        orderAgain(main, "Hair", "Women's haircut");
        bookAndOrder(main, at(1, 12, 30));
        // The app now thinks it has a card while the server holds none for the user, and the
        // server refuses.
        assertRefusedWith(main, R.string.err_order_payment_failed);
        assertEquals(at(1, 12, 30).getTime(), visit(main).getDate().getTime()); // the chosen time stays

        // Services kept from an earlier load, one of which the server has dropped since.
        serverCard(email);
        // The saved list for category id 4 is what the service screen shows next, which is why Hot
        // stones can be tapped with id 499.
        AppSettings.saveServicesFor("4", "[{\"id\":\"499\",\"serviceCategoryId\":\"4\",\"nameEn\":\"Hot stones\",\"price\":70.0}]");
        orderAgain(main, "Massage", "Hot stones");
        bookAndOrder(main, at(1, 12, 30));
        assertRefusedWith(main, R.string.err_order_invalid_data);

        // The time passes while the user reads the detail.
        orderAgain(main, "Hair", "Women's haircut");
        // The default zone is global to the JVM, so it is put back in finally even when a step
        // fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The clock reads 12:00:56, so 12:01 today is four seconds ahead: near enough for the
            // near-date question, which book passes, and soon in the past.
            clockAt(12, 0, 56);
            Calendar soon = at(0, 12, 1);
            book(main, soon);
            // Sleeps real time until 100 ms after the booked minute, about 4.1 s, so the server
            // sees an appointment already past.
            Thread.sleep(Math.max(0, soon.getTimeInMillis() - System.currentTimeMillis() + 100));
            click(main, R.id.btnMakeOrder);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertRefusedWith(main, R.string.err_order_in_past);

        // All four attempts were refused, so nothing reached the server's stored requests.
        assertEquals(0, server.requests(email).size());
    }
}
