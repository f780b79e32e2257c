/*
 * Wraps Firebase Analytics and the Facebook AppEventsLogger in a lazily created singleton.
 * ClientApplication calls initialize once in onCreate, and after that getInstance hands back the
 * same object. Calling getInstance before initialize throws. Each public event method gathers
 * visit, category, service or payment details into a Bundle and passes them with an event name to
 * logEvent. Only logEvent touches the two SDK loggers, and it forwards only when its guard
 * condition holds.
 */
package com.alnovo.go_beauty_client.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.ui.main.order.visitdetail.VisitDetailFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static Analytics instance;

    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger facebookLogger;

    public static Analytics initialize(Context context) {
        // The check is not synchronized. The first context passed in builds the instance, and
        // later calls ignore their context.
        if (instance == null) instance = new Analytics(context);
        return instance;
    }

    public static Analytics getInstance() {
        if (instance != null) return instance;

        throw new UnsupportedOperationException("Unable to get instance of Analytics" +
                " - Did you missed to call Analytics.with(context) in you application class or before" +
                " using this method.");
    }

    private Analytics(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void logCategoryClick(AppCategory category) {
        // A null category records nothing, not even the AppLog line.
        if (category == null) return;
        AppLog.logTagged("logServiceCategory", category.getName());

        // Params is declared outside the try, so logEvent is still called if filling the Bundle
        // throws; it then gets whatever was built, or null.
        Bundle params = null;
        try {
            params = new Bundle();
            params.putString("CategoryId", category.getId());
            params.putString("CategoryName", category.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        logEvent("OnServiceCategoryClicked", params);
    }

    public void logPaymentAdded() {
        AppLog.logTagged("logPaymentAdded", "paymentAdded");
        logEvent("add_payment_info", null);
    }

    public void logPaymentRemoved() {
        AppLog.logTagged("logPaymentRemoved", "logPaymentRemoved");
        logEvent("PaymentRemoved", null);
    }

    public void logVisitCancelled(Visit visit) {
        if (visit == null) return;
        Bundle params = new Bundle();
        // Unlike buildVisitParams, the transaction id is put here even when it is null.
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, visit.getId());
        if (visit.getCategory() != null) {
            params.putString("CategoryId", visit.getCategory().getId());
            params.putString("CategoryName", visit.getCategory().getName());
        }

        logEvent("VisitCancelled", params);
    }

    public void logVisitCheckout(Visit visit) {
        // The AppLog line is written before the null check, so a null visit still logs the tag but
        // sends no event.
        AppLog.logTagged("logVisitationOnCheckOut", "logVisitationCreated");
        if (visit == null) return;
        Bundle params = buildVisitParams(visit);

        logEvent("VisitCheckout", params);
    }


    /**
     * One ServiceCreated event goes out per service first, then a single purchase event under
     * Firebase's ECOMMERCE_PURCHASE name.
     */
    public void logVisitCreated(Visit visit) {
        AppLog.logTagged("logVisitationCreated", "logVisitationCreated");
        if (visit == null) return;

        logVisitServices(visit);

        Bundle params = buildVisitParams(visit);


        logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }

    @NonNull
    private Bundle buildVisitParams(Visit visit) {
        Bundle params = new Bundle();

        if (visit.getId() != null) {
            params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, visit.getId());
        }

        if (visit.getCategory() != null) {
            params.putString("CategoryId", visit.getCategory().getId());
            params.putString("CategoryName", visit.getCategory().getName());
        }

        params.putString(FirebaseAnalytics.Param.SHIPPING, visit.getAddress());
        params.putDouble(FirebaseAnalytics.Param.PRICE, VisitDetailFragment.calculateTotalPrice(visit));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "lv");
        params.putDouble(FirebaseAnalytics.Param.VALUE, VisitDetailFragment.calculateTotalPrice(visit));
        return params;
    }

    private void logVisitServices(Visit visit) {
        // Expects getServices() to return a list; a null would make the for-each throw a
        // NullPointerException.
        for (AppService service : visit.getServices()) {
            Bundle params = new Bundle();
            params.putString("ServiceId", service.getId());
            params.putString("ServiceName", service.getName());
            params.putDouble("ServicePrice", service.getPrice());
            if (visit.getCategory() != null) {
                params.putString("CategoryId",visit.getCategory().getId());
                params.putString("CategoryName",visit.getCategory().getName());
            }
            logEvent("ServiceCreated", params);
        }
    }

    /**
     * Both loggers get the same name and Bundle. The guard compares two fixed string literals, so
     * whether anything is sent depends on those constants and not on any runtime state.
     */
    private void logEvent(String eventName, Bundle params) {
        if ("release".equals("production")) {
            facebookLogger.logEvent(eventName, params);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }


}
