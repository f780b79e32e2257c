// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: events go to the device log
// (android.util.Log, tag "FirebaseAnalytics") instead of Google's server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // A new object per call; Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    public static class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String SHIPPING = "shipping";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }
}
