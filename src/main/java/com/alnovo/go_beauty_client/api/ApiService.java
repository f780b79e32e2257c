/*
 * Declares the client's data operations in two styles: most take an ApiCallback and report their
 * outcome through it, while the local storage methods take no callback or take an AppSettings or
 * AppPreferences one. fetchEpayToken and fetchEpayCards instead hand back an ApiResponse as their
 * return value. ApiServiceImpl implements it by forwarding each call to AppNetworkManager,
 * AppSettings or AppPreferences.
 */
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

public interface ApiService {
    void checkLocation(ApiCallback callback, double latitude, double longitude, ServiceProvider serviceProvider);

    void createVisit(ApiCallback callback, Visit visit);

    void createDirectVisit(ApiCallback callback, Visit visit);

    void fetchVisit(ApiCallback callback, Visit visit);

    void registerCustomer(ApiCallback callback, CardInfo user);

    void requestPasswordReset(ApiCallback callback, String email);

    /**
     * Checks that a date and a provider are set for the given visit
     * @param callback ApiCallback to receive the result of the check
     */
    void checkProviderAvailability(ApiCallback callback, Calendar date, Visit visit);

    void fetchPromotedServices(ApiCallback callback);

    void fetchCategoriesAndLanguages(ApiCallback callback);

    /**
     * Unlike the callback methods, these two give their result as the return value, so the caller
     * has the ApiResponse in hand as soon as the call returns.
     */
    ApiResponse fetchEpayToken(String code);
    ApiResponse fetchEpayCards(String token);

    void rateVisit(ApiCallback callback, String visitId, int rating, String feedback);

    void fetchServicesForCategory(ApiCallback callback, String categoryId);


    void duplicateVisit(ApiCallback callback, Visit visit);
    void fetchEligibleFavorites(ApiCallback callback, Visit visit);
    void refundVisit(ApiCallback callback, Visit visit);
    void updateCustomer(ApiCallback callback, CardInfo user);
    void fetchServiceCategories(ApiCallback callback);
    void addFavorite(ApiCallback callback, String providerId);
    void removeFavorite(ApiCallback callback, String providerId);
    void fetchEpayCode(ApiCallback callback, String key);
    /**
     * In ApiServiceImpl this also clears the stored session, right after the request is handed to
     * AppNetworkManager.
     */
    void logout(ApiCallback callback);
    void cancelVisit(ApiCallback callback, String visitId, String reason);
    void uploadPhoto(ApiCallback callback, File photoFile, String fieldName);
    /**
     * From here to clearCache the methods work on local storage; saveCustomer, setDiscountShown,
     * storeToken, saveSession and saveCredentials return nothing and take no callback.
     */
    void saveCustomer(CardInfo user);
    void setDiscountShown(boolean shown);
    void storeToken(String token, String type);
    boolean isBulgarian();
    void saveSession(ApiResponse apiResponse);
    void saveCredentials(String email, String password);
    /**
     * The three load methods deliver their data through a storage callback type rather than
     * ApiCallback: loadCategories uses AppPreferences.ResultCallback, and the other two use
     * AppSettings.DataCallback.
     */
    void loadServices(String categoryId, AppSettings.DataCallback<List<AppService>> callback);
    void loadCustomer(AppSettings.DataCallback<CardInfo> callback);
    void loadCategories(AppPreferences.ResultCallback<CategoriesAndLanguages> callback);

    String[] getCredentials();
    void clearCache();

    void fetchPage(ApiCallback callback, String pageId);

    void fetchFavorites(ApiCallback callback);

    void login(ApiCallback callback, String email, String password);

    void savePaymentDetails(ApiCallback callback, PaymentDetails paymentDetails);

    void deletePaymentDetails(ApiCallback callback);
}
