package com.alnovo.go_beauty_client.ui.main.order.visits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.go_beauty.R;

import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Puts a user's visits on the replacement backend through its HTTP paths, as an earlier run of the
 * app would have: log in, save a card through the payment gateway, order.
 */
public final class VisitsOnServer {

    private VisitsOnServer() {
    }

    /** Logs in as AppTestSupport.launchLoggedIn does, for a user made here; the controller delivers later intents. */
    public static ActivityController<MainActivity> openMain(String email, String password) throws Exception {
        AppPreferences.saveCredentials(email, password);
        Intent next = shadowOf(AppTestSupport.launch().get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppTestSupport.settle();
        return main;
    }

    /** Opens the visits list from the menu, picks the tab and taps "see more" on the category's row. */
    public static void openVisit(Activity main, int tabId, String category) {
        seeMore(main, tabId, category).performClick();
        AppTestSupport.settle();
    }

    /** The "see more" of the category's row in the visits list's tab. */
    public static View seeMore(Activity main, int tabId, String category) {
        main.findViewById(R.id.menuHistory).performClick();
        AppTestSupport.settle();
        main.findViewById(tabId).performClick();
        RecyclerView list = main.findViewById(R.id.rvVisitations);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (category.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.tvSeeMore);
            }
        }
        throw new AssertionError("no " + category + " visit in the list");
    }

    /** Registers the user with a saved card; returns the session. */
    public static String userWithCard(String email, String password) throws IOException {
        AppTestSupport.registerUser("Ana Petrova", email, password);
        String session = AppTestSupport.session(email, password);
        saveCard(session, "12/34");
        return session;
    }

    /** Saves a card expiring MM/YY through the gateway's authorisation, as the card screen does. */
    public static void saveCard(String session, String expires) throws IOException {
        String key = "key-" + session;
        AppTestSupport.server.authorizeEpayKey(key, "ANA PETROVA", "VISA 4111", expires);
        String code = AppTestSupport.call("GET", "epay/v3/api/api/code/get?KEY=" + key, null, null)
                .getAsJsonObject().get("code").getAsString();
        JsonObject token = AppTestSupport.call("GET", "epay/v3/api/api/token/get?CODE=" + code, null, null).getAsJsonObject();
        JsonObject card = AppTestSupport.call("GET", "epay/v3/api/user/info/pins?TOKEN=" + token.get("TOKEN").getAsString(), null, null)
                .getAsJsonObject().getAsJsonArray("payment_instruments").get(0).getAsJsonObject();
        JsonObject details = new JsonObject();
        details.add("token", token);
        details.add("paymentInstrument", card);
        AppTestSupport.call("POST", "clients/v1.0/payment-details", session, details.toString());
    }

    public static void removeCard(String session) throws IOException {
        AppTestSupport.call("DELETE", "clients/v1.0/payment-details", session, null);
    }

    /** The request as the server keeps it for the user. */
    public static JsonObject stored(String email, String id) {
        for (JsonObject request : AppTestSupport.server.requests(email)) {
            if (request.get("id").getAsString().equals(id)) {
                return request;
            }
        }
        return null;
    }

    public static long hoursAhead(int hours) {
        return System.currentTimeMillis() + hours * 3600000L;
    }

    /** The time as the server writes dates. */
    public static String utc(long at) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date(at));
    }

    /** Orders the service at the seed area's centre, direct when providerId is given; returns the id. */
    public static String order(String session, long at, String serviceId, String providerId) throws IOException {
        JsonObject body = JsonParser.parseString("{\"services\":[\"" + serviceId + "\"],\"languages\":[\"en\"],"
                + "\"location\":{\"latitude\":42.6977,\"longitude\":23.3219,\"address\":\"Vitosha Blvd 1, Sofia\"}}")
                .getAsJsonObject();
        body.addProperty("appointment", utc(at));
        body.addProperty("serviceProviderId", providerId);
        return AppTestSupport.call("POST", providerId == null ? "clients/v1.1/requests" : "clients/v1.1/requests/direct", session,
                body.toString()).getAsJsonObject().get("requestId").getAsString();
    }
}
