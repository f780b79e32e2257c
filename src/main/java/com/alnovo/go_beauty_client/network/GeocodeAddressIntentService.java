/*
 * Reverse-geocodes one point per intent on the IntentService worker thread and answers through the
 * ResultReceiver that the caller put in the intent. onHandleIntent reads the fetch type, the
 * coordinates and an optional Locale, then asks Geocoder for at most one Address. It sends
 * SUCCESS_RESULT with the Address and its joined text, or sends FAILURE_RESULT through
 * deliverFailure with a message under RESULT_DATA_KEY. Intents that carry no receiver are dropped,
 * because no reply can be sent.
 */
package com.alnovo.go_beauty_client.network;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point with the platform Geocoder and replies on the ResultReceiver
 * passed in the intent: code 0 with the Address and its text, any other code with an error
 * message under the text key.
 */
public class GeocodeAddressIntentService extends IntentService {
    public static final String RECEIVER = "com.alnovo.go_beauty.RECEIVER";
    public static final String FETCH_TYPE_EXTRA = "com.alnovo.go_beauty.FETCH_TYPE_EXTRA";
    public static final String LOCATION_LATITUDE_DATA_EXTRA = "com.alnovo.go_beauty.LOCATION_LATITUDE_DATA_EXTRA";
    public static final String LOCATION_LONGITUDE_DATA_EXTRA = "com.alnovo.go_beauty.LOCATION_LONGITUDE_DATA_EXTRA";
    public static final String LOCALE = "com.alnovo.go_beauty.LOCALE";
    public static final String RESULT_ADDRESS = "com.alnovo.go_beauty.RESULT_ADDRESS";
    public static final String RESULT_DATA_KEY = "com.alnovo.go_beauty.RESULT_DATA_KEY";

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * The only fetch type callers send: look up by latitude and longitude.
     */
    public static final int USE_LOCATION = 2;

    public GeocodeAddressIntentService() {
        super("GeocodeAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        if (receiver == null) return;

        // A missing fetch type reads as 0, which is not USE_LOCATION, so such an intent gets a
        // failure reply.
        if (intent.getIntExtra(FETCH_TYPE_EXTRA, 0) != USE_LOCATION) {
            deliverFailure(receiver, "Unknown fetch type");
            return;
        }

        // Missing coordinates default to 0, so an intent without them looks up the point 0, 0
        // instead of failing.
        double latitude = intent.getDoubleExtra(LOCATION_LATITUDE_DATA_EXTRA, 0);
        double longitude = intent.getDoubleExtra(LOCATION_LONGITUDE_DATA_EXTRA, 0);
        Locale locale = (Locale) intent.getSerializableExtra(LOCALE);
        // The Locale extra sets the language of the returned address text; without it the device
        // default is used.
        Geocoder geocoder = new Geocoder(this, locale != null ? locale : Locale.getDefault());

        List<Address> addresses;
        try {
            // At most one result is requested. IOException covers a missing backend or network,
            // and Geocoder throws IllegalArgumentException for a latitude outside -90..90 or a
            // longitude outside -180..180.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            deliverFailure(receiver, "Geocoder not available: " + e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            deliverFailure(receiver, "Invalid point " + latitude + ", " + longitude);
            return;
        }

        if (addresses == null || addresses.isEmpty()) {
            deliverFailure(receiver, "No address found");
            return;
        }

        Address address = addresses.get(0);
        // The address lines are joined into the one text shown for the point.
        ArrayList<String> lines = new ArrayList<>();
        // The bound is inclusive because getMaxAddressLineIndex returns the last index, not a
        // count. For example, 1 gives "line0, line1", while -1 (no lines) skips the loop and
        // leaves the text empty.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_ADDRESS, address);
        bundle.putString(RESULT_DATA_KEY, TextUtils.join(", ", lines));
        receiver.send(SUCCESS_RESULT, bundle);
    }

    private void deliverFailure(ResultReceiver receiver, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(FAILURE_RESULT, bundle);
    }
}
