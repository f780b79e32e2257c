package com.alnovo.go_beauty_client.ui.main.specialists;

import android.view.View;

import com.alnovo.go_beauty_client.AppTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sets up a user's data on the replacement backend over its HTTP paths, as the app (and the
 * payment gateway it talks to) would have done earlier; and lays a screen out so lists fill.
 */
public final class ClientCalls {

    private ClientCalls() {
    }

    public static JsonElement call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("x-auth-token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() / 100 != 2) throw new IOException(method + " " + path + ": HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static String session(String email, String password) throws IOException {
        return call("POST", "clients/v1.0/sessions", null,
                "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}").getAsJsonObject().get("sessionId").getAsString();
    }

    public static void addFavorite(String email, String password, String providerId) throws IOException {
        call("POST", "clients/v1.0/favorites/" + providerId, session(email, password), null);
    }

    /** Pays with a card the gateway gave out, orders a haircut in 2099 and lets the specialist complete it. */
    public static String completedVisit(String email, String password, String providerId) throws IOException {
        String token = session(email, password);
        String key = "key-" + email;
        AppTestSupport.server.authorizeEpayKey(key, "Ana Petrova", "VISA 4111", "12/30");
        String code = call("GET", "epay/v3/api/api/code/get?KEY=" + key, null, null).getAsJsonObject().get("code").getAsString();
        String epayToken = call("GET", "epay/v3/api/api/token/get?CODE=" + code, null, null).getAsJsonObject().get("TOKEN").getAsString();
        String card = call("GET", "epay/v3/api/user/info/pins?TOKEN=" + epayToken, null, null)
                .getAsJsonObject().getAsJsonArray("payment_instruments").get(0).getAsJsonObject().get("ID").getAsString();
        call("POST", "clients/v1.0/payment-details", token,
                "{\"token\":{\"TOKEN\":\"" + epayToken + "\"},\"paymentInstrument\":{\"ID\":\"" + card + "\"}}");
        String id = call("POST", "clients/v1.1/requests", token, "{\"appointment\":\"2099-01-01T10:00:00.000Z\","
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
