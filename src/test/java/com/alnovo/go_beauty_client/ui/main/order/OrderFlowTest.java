package com.alnovo.go_beauty_client.ui.main.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.FlutterHelper;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.network.GeocodeAddressIntentService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The order flow from the categories to a created request, and the server's refusals of a new
 * order. The static helpers play the user and the device for the step tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFlowTest.DeviceGeocoder.class)
public class OrderFlowTest {

    public static final String PASSWORD = "secret1";

    /** Plays the device's geocoder: every point is at the address line set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        public static String line;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** Logs a new user in; MainActivity shows the categories. */
    public static FragmentActivity openOrder(String email) throws Exception {
        Activity login = AppTestSupport.launchLoggedIn(email, PASSWORD).get();
        return (FragmentActivity) AppTestSupport.startNext(login);
    }

    public static String screen(Activity activity) {
        return AppTestSupport.describe(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, or "" when none shows. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppTestSupport.describe(d.getWindow().getDecorView());
    }

    /** Taps the view that shows this text, on the dialog on top or else on the screen. */
    public static void tap(Activity activity, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + AppTestSupport.describe(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppTestSupport.settle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The visit that the screen on top was given. */
    public static Visit visit(FragmentActivity main) {
        Bundle args = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getArguments();
        for (String key : args.keySet()) {
            if (args.get(key) instanceof Visit) return (Visit) args.get(key);
        }
        return null;
    }

    public static Fragment current(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device gets a fix; the map goes there and, once the camera stops, shows its address. */
    public static void locate(Activity activity, double latitude, double longitude, String line) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestSupport.settle();
        geocode(line);
    }

    /** Runs the geocoding service the map started, as the device would. */
    public static void geocode(String line) {
        DeviceGeocoder.line = line;
        Robolectric.buildIntentService(GeocodeAddressIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        AppTestSupport.settle();
    }

    /** Picks the day, then the time, in the pickers the date field opened. */
    public static void pickDate(Calendar when) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    public static Calendar tomorrowAt(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    /**
     * Plays the Flutter card screen that the app opened: it saves the card on the server (unless
     * the payment gateway gave it no card) and answers RESULT_CARD.
     */
    public static void flutterAddsCard(String email, boolean onServer) throws Exception {
        if (onServer) {
            String session = session(email);
            String key = UUID.randomUUID().toString();
            AppTestSupport.server.authorizeEpayKey(key, "Ana Petrova", "Visa 4242", "12/30");
            String code = call("GET", "epay/v3/api/api/code/get?KEY=" + key, null, null).get("code").getAsString();
            String token = call("GET", "epay/v3/api/api/token/get?CODE=" + code, null, null).get("TOKEN").getAsString();
            String card = call("GET", "epay/v3/api/user/info/pins?TOKEN=" + token, null, null)
                    .getAsJsonArray("payment_instruments").get(0).getAsJsonObject().get("ID").getAsString();
            call("POST", "clients/v1.0/payment-details",
                    "{\"token\":{\"TOKEN\":\"" + token + "\"},\"paymentInstrument\":{\"ID\":\"" + card + "\"}}", session);
        }
        FlutterHelper.getInstance().getChannel().getMethodCallHandler().onMethodCall(new MethodCall("RESULT_CARD",
                "{\"card\":{\"cardDigits\":\"4242\",\"cardHolderName\":\"Ana Petrova\",\"cardName\":\"Visa 4242\","
                        + "\"expiryYear\":2030,\"expiryMonth\":12}}"), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void notImplemented() {
            }
        });
        AppTestSupport.settle();
    }

    /** A session of the user's own, as the Flutter screens or another device of the user have. */
    public static String session(String email) throws Exception {
        return call("POST", "clients/v1.0/sessions", "{\"username\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}", null)
                .get("sessionId").getAsString();
    }

    /** A call to the backend replacement, as another client of it would make. */
    public static JsonObject call(String method, String path, String body, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (session != null) connection.setRequestProperty("x-auth-token", session);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return text.hasNext() ? JsonParser.parseString(text.next()).getAsJsonObject() : new JsonObject();
        }
    }

    /**
     * From the categories to the address: Hair, both haircuts. Without a card the user adds one on
     * the card screen (card false: one the server never got), or, with card null, goes on without.
     */
    public static void orderUpToTheAddress(FragmentActivity main, String email, Boolean card) throws Exception {
        tap(main, "Hair");
        tap(main, "Women's haircut");
        tap(main, "Men's haircut");
        click(main, R.id.btnSelectServices);
        if (card != null) {
            tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_add));
            flutterAddsCard(email, card);
            click(main, R.id.btnSelectServices);
        } else {
            tap(main, main.getString(R.string.dialog_no_card_selected_service_btn_continue));
        }
    }

    /** On to the visit detail: the device's position, tomorrow 12:30 and a note. */
    public static void orderUpToTheDetail(FragmentActivity main, String email, Boolean card) throws Exception {
        orderUpToTheAddress(main, email, card);
        locate(main, 42.6950, 23.3250, "bul. Vitosha 5, Sofia");
        click(main, R.id.btnShowSymptoms);
        click(main, R.id.llDate);
        pickDate(tomorrowAt(12, 30));
        ((TextView) main.findViewById(R.id.etNote)).setText("Second floor");
        click(main, R.id.btnGoOrder);
    }

    public static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppTestSupport.settle();
        return map[0];
    }

    @Test
    public void anOrderGoesFromTheCategoriesToACreatedRequest() throws Exception {
        grantLocation();
        FragmentActivity main = openOrder("flow1@example.com");
        orderUpToTheDetail(main, "flow1@example.com", true);
        Visit visit = visit(main);
        String detail = screen(main);

        click(main, R.id.btnMakeOrder);
        assertTrue(dialog(), dialog().contains(main.getString(R.string.lbl_visitation_created)));
        tap(main, main.getString(R.string.btn_ok));

        assertTrue(screen(main).contains("Massage"));
        for (String shown : new String[]{"Hair", "Women's haircut", "Men's haircut", "bul. Vitosha 5, Sofia", "Second floor", "55.",
                main.getString(R.string.card_mask, "4242")}) {
            assertTrue(shown + " in\n" + detail, detail.contains("\"" + shown + "\""));
        }
        List<JsonObject> requests = AppTestSupport.server.requests("flow1@example.com");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0);
        assertEquals(visit.getId(), request.get("id").getAsString());
        StringBuilder services = new StringBuilder();
        for (JsonElement service : request.getAsJsonArray("services")) services.append(service.getAsJsonObject().get("id").getAsString()).append(' ');
        assertEquals("101 102 ", services.toString());
        assertTrue(visit.getLocation().getId().startsWith("loc"));
        assertEquals(visit.getLocation().getId(), request.getAsJsonObject("location").get("id").getAsString());
        assertEquals("bul. Vitosha 5, Sofia", request.getAsJsonObject("location").get("address").getAsString());
        assertEquals(ImageVisitHelper.formatDate(tomorrowAt(12, 30)), request.get("appointment").getAsString());
        assertEquals("Second floor", request.get("additionalInformation").getAsString());
        assertEquals(false, request.get("isDirect").getAsBoolean());
    }
}
