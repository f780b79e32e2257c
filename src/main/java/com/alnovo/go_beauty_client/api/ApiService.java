package com.alnovo.go_beauty_client.api;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.PaymentDetails;
import com.alnovo.go_beauty_client.settings.AppSettings;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Entry point the client uses for server calls and locally stored user, token, language and
 * catalogue data. Network methods report through an ApiCallback, while local loaders use the
 * AppSettings or AppPreferences callback types.
 */
public interface ApiService {
    void searchProviders(ApiCallback callback, double latitude, double longitude, ServiceProvider serviceProvider);

    void createVisit(ApiCallback callback, Visit visit);

    void updateVisit(ApiCallback callback, Visit visit);

    void rescheduleVisit(ApiCallback callback, Visit visit);

    void registerCustomer(ApiCallback callback, CardInfo card);

    /**
     * The parameter is named code here, but the implementation treats it as an email address.
     */
    void requestPasswordReset(ApiCallback callback, String code);

    /**
     * Checks that a date and a provider are set for the given visit
     * @param callback ApiCallback to receive the result of the check
     */
    void checkProviderAvailability(ApiCallback callback, Calendar date, Visit visit);

    void syncVisits(ApiCallback callback);

    void fetchSettings(ApiCallback callback);

    /**
     * Unlike most methods here, these two return the ApiResponse directly instead of through a
     * callback.
     */
    ApiResponse fetchVisit(String id);
    ApiResponse fetchProvider(String id);

    void sendMessage(ApiCallback callback, String s, int rate, String rating);

    void cancelVisit(ApiCallback callback, String visitId);


    void completeVisit(ApiCallback callback, Visit visit);
    void confirmVisit(ApiCallback callback, Visit visit);
    void rateVisit(ApiCallback callback, Visit visit);
    void updateCustomer(ApiCallback callback, CardInfo card);
    void loadProfile(ApiCallback callback);
    void verifyCode(ApiCallback callback, String code);
    void resendCode(ApiCallback callback, String phoneNumber);
    /**
     * The implementation receives this string as the password.
     */
    void deleteAccount(ApiCallback callback, String s);
    void logout(ApiCallback apiCallback);
    void changePassword(ApiCallback callback, String password, String repeat);
    void uploadPhoto(ApiCallback apiCallback, File photoFile, String fileName);
    void saveCustomer(CardInfo user);
    /**
     * The stored flag is what decides the Bulgarian locale in date formatting.
     */
    void setBulgarian(boolean isBulgarian);
    void storeToken(String token, String type);
    boolean isBulgarian();
    void deliverResponse(ApiResponse apiResponse);
    void saveCredentials(String username, String password);
    void loadServices(String language, AppSettings.DataCallback<List<AppService>> callback);
    void loadCustomer(AppSettings.DataCallback<CardInfo> callback);
    void loadCategories(AppPreferences.ResultCallback<CategoriesAndLanguages> result);

    /**
     * Returns the array from AppSettings, so callers should not modify it.
     */
    String[] getLanguages();
    void clearCache();

    void fetchProviderById(ApiCallback callback, String providerId);

    void refreshToken(ApiCallback callback);

    void login(ApiCallback callback, String user, String password);

    void submitBooking(ApiCallback callback, PaymentDetails paymentDetails);

    void fetchServices(ApiCallback callback);
}
