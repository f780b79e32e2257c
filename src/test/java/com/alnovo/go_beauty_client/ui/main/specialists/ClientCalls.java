package com.alnovo.go_beauty_client.ui.main.specialists;

import android.view.View;

import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.ui.main.order.visits.VisitsOnServer;

import java.io.IOException;

/**
 * Sets up a user's data on the replacement backend over its HTTP paths, as the app (and the
 * payment gateway it talks to) would have done earlier; and lays a screen out so lists fill.
 */
public final class ClientCalls {

    private ClientCalls() {
    }

    public static void addFavorite(String email, String password, String providerId) throws IOException {
        AppTestSupport.call("POST", "clients/v1.0/favorites/" + providerId, AppTestSupport.session(email, password), null);
    }

    /** Pays with a card the gateway gave out, orders a haircut in 2099 and lets the specialist complete it. */
    public static String completedVisit(String email, String password, String providerId) throws IOException {
        String token = AppTestSupport.session(email, password);
        VisitsOnServer.saveCard(token, "12/30");
        String id = AppTestSupport.call("POST", "clients/v1.1/requests", token, "{\"appointment\":\"2099-01-01T10:00:00.000Z\","
                + "\"services\":[\"101\"],\"languages\":[],\"location\":{\"latitude\":42.6977,\"longitude\":23.3219,"
                + "\"address\":\"Sofia\"}}").getAsJsonObject().get("requestId").getAsString();
        AppTestSupport.server.setRequestStatus(id, "COMPLETED", providerId);
        return id;
    }

    /** Lays the view out on a phone-sized screen, so that lists create their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
