/*
 * Keeps the app's persistent settings in StorageManager under fixed keys: the generated
 * installation id, the chosen language, saved login credentials, the cached
 * categories-and-languages document, a discount flag, and the counters behind the rating prompt.
 * RequestJsonBuilder reads the installation id and language when it writes request bodies, and the
 * categories document is converted to and from JSON through RequestJsonBuilder. The opening count
 * and the rating timestamp are stored as strings and parsed back on every read.
 */
package com.alnovo.go_beauty.shared.preferences;

import android.content.Context;

import com.alnovo.android.base_library.data.storage.LoadCallback;
import com.alnovo.android.base_library.storage.Serializer;
import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AppPreferences {
    private static final String DEVICE_ID = "deviceID";
    private static final String USERNAME = "username";
    private static final String PASS = "pass";
    private static final String LANGUAGE = "language";
    private static final String OPENING_COUNT="opening_count";
    private static final String RATING_LAST_SHOWN="rating_last_shown";

    /**
     * Delivers results of asynchronous loads; loadCategoriesAndLanguages is its user here.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public static String getDeviceId() {
        return StorageManager.getStringCached(DEVICE_ID, null, false);
    }

    private static String generateDeviceId(Context context) {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the first call stores a new random UUID; later calls return at the guard, so the same
     * installationId is sent in every later request body.
     */
    public static void initDeviceId(Context context) {
        if (getDeviceId() != null)
            return; // already initialized

        StorageManager.putString(DEVICE_ID, generateDeviceId(context), false);
    }

    public static String getLanguage() {
        return StorageManager.getString(LANGUAGE, null);
    }

    /**
     * The match ignores case, so "BG" also counts, and a missing language gives false.
     */
    public static boolean isBulgarian() {
        String lang = getLanguage();
        return lang != null && lang.equalsIgnoreCase("bg");
    }

    public static void saveCredentials(String name, String password) {
        StorageManager.putString(USERNAME, name);
        StorageManager.putString(PASS, password);
    }

    /**
     * Index 0 holds the username and index 1 the password, both read through the cached lookup.
     */
    public static String[] getCredentials() {
        return new String[]{StorageManager.getStringCached(USERNAME, null, true),
                StorageManager.getStringCached(PASS, null, true)};
    }

    /**
     * The serializer turns the object into JSON text before StorageManager stores it under
     * CATEGORIES_AND_LANGUAGES.
     */
    public static void saveCategoriesAndLanguages(CategoriesAndLanguages categoriesAndLanguages) {
        StorageManager.putValue("CATEGORIES_AND_LANGUAGES", categoriesAndLanguages,
                new Serializer() {
                    @Override
                    public String serialize(Object data) {
                        return RequestJsonBuilder.toCategoriesAndLanguagesJson((CategoriesAndLanguages) data);
                    }
                }, false);
    }

    /**
     * Parsing runs in loadInBackground and the parsed object reaches the caller through onResult.
     * With a null callback the result is dropped.
     */
    public static void loadCategoriesAndLanguages(final ResultCallback<CategoriesAndLanguages> callback) {
        StorageManager.getValue("CATEGORIES_AND_LANGUAGES", new LoadCallback() {
            @Override
            public Object loadInBackground(String storedValue) {
                return parseCategoriesAndLanguages(storedValue);
            }

            @Override
            public void onResult(Object result) {
                notifyResult((CategoriesAndLanguages) result);
            }

            public void notifyResult(CategoriesAndLanguages categoriesAndLanguages) {
                if (callback != null)
                    callback.onResult(categoriesAndLanguages);
            }

            public CategoriesAndLanguages parseCategoriesAndLanguages(String storedValue) {
                return RequestJsonBuilder.parseCategoriesAndLanguages(storedValue);
            }
        }, false);
    }

    public static void clearPreferences() {
        StorageManager.clearAll();
    }

    public static final String IS_DISCOUNT_SHOWN = "IS_DISCOUNT_SHOWN";

    public static void setDiscountShown(boolean shown) {
        StorageManager.putBoolean(IS_DISCOUNT_SHOWN, shown, false);
    }

    /**
     * The count stops at 4: a count of 3 stores 4, and at 4 nothing is written, so this method
     * never pushes it higher.
     */
    public static void incrementOpeningCount() {
        int count=getOpeningCount();
        if (count<4) {
            StorageManager.putString(OPENING_COUNT,String.valueOf(count+1),true);
        }
    }

    /**
     * A missing value reads as 0, matching a fresh install.
     */
    public static int getOpeningCount() {
        String count = StorageManager.getString(OPENING_COUNT, null);
        if (count != null) {
            return Integer.parseInt(count);
        }

        return 0;
    }

    /**
     * Stores the current time in milliseconds as a string, which shouldShowRating parses back.
     */
    public static void markRatingShown() {
        StorageManager.putString(RATING_LAST_SHOWN,String.valueOf(System.currentTimeMillis()),true);
    }

    public static boolean shouldShowRating() {
        String lastShown = StorageManager.getString(RATING_LAST_SHOWN, null);
        // never shown before counts as shown at time zero
        long last = lastShown != null ? Long.parseLong(lastShown) : 0L;

        long elapsed = System.currentTimeMillis() - last;
        // Seven days is 604,800,000 ms and the test is strictly greater, so a prompt marked
        // exactly seven days ago still returns false.
        return elapsed > TimeUnit.DAYS.toMillis(7);
    }


}
