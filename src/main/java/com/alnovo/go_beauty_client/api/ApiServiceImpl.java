/*
 * Maps each ApiService method onto one static call, mostly under a different name, so a request
 * traced from a screen ends in AppNetworkManager for server work and in AppSettings or
 * AppPreferences for stored data. The class keeps no fields, so each call depends only on its
 * arguments and on those static helpers. checkProviderAvailability is the one method that answers
 * without a network call, and logout is the one that calls two helpers in sequence.
 */
package com.alnovo.go_beauty_client.api;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.PaymentDetails;
import com.alnovo.go_beauty_client.network.AppNetworkManager;
import com.alnovo.go_beauty_client.settings.AppSettings;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Implements ApiService by forwarding each call to AppNetworkManager for network work, or to
 * AppSettings and AppPreferences for local storage. Results come back through the callback passed
 * in, except for fetchEpayToken and fetchEpayCards.
 */
public class ApiServiceImpl implements ApiService {
    @Override
    public void createVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.createVisitation(callback, visit);
    }

    /**
     * Saving payment details maps to createPaymentInstrument; deletePaymentDetails further down
     * uses the matching deletePaymentInstrument, which is given only the callback.
     */
    @Override
    public void savePaymentDetails(ApiCallback callback, PaymentDetails paymentDetails) {
        AppNetworkManager.createPaymentInstrument(callback, paymentDetails);
    }

    @Override
    public void fetchServicesForCategory(ApiCallback callback, String categoryId) {
        AppNetworkManager.fetchServicesForCategory(callback, categoryId);
    }

    @Override
    public void rateVisit(ApiCallback callback, String visitId, int rating, String feedback) {
        AppNetworkManager.rateVisitation(callback, visitId, rating, feedback);
    }

    @Override
    public void createDirectVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.createDirectVisitation(callback, visit);
    }

    @Override
    public void registerCustomer(ApiCallback callback, CardInfo user) {
        AppNetworkManager.register(callback, user);
    }

    @Override
    public void updateCustomer(ApiCallback callback, CardInfo user) {
        AppNetworkManager.updateUser(callback, user);
    }

    /**
     * This is a local write with no callback, so the caller gets no signal of completion or
     * failure from this method.
     */
    @Override
    public void saveCustomer(CardInfo user) {
        AppSettings.saveUser(user);
    }

    @Override
    public void loadCustomer(AppSettings.DataCallback<CardInfo> callback) {
        AppSettings.loadUser(callback);
    }

    @Override
    public void saveCredentials(String email, String password) {
        AppSettings.saveCredentials(email, password);
    }

    /**
     * Promoted services come from fetchServicesForPromotionCategory, which takes no category id,
     * unlike fetchServicesForCategory above.
     */
    @Override
    public void fetchPromotedServices(ApiCallback callback) {
        AppNetworkManager.fetchServicesForPromotionCategory(callback);
    }

    @Override
    public void checkLocation(ApiCallback callback, double latitude, double longitude, ServiceProvider provider) {
        AppNetworkManager.checkLocation(callback, latitude, longitude, provider);
    }

    @Override
    public void deletePaymentDetails(ApiCallback callback) {
        AppNetworkManager.deletePaymentInstrument(callback);
    }

    @Override
    public void fetchCategoriesAndLanguages(ApiCallback callback) {
        AppNetworkManager.fetchCategoriesAndLanguages(callback);
    }

    @Override
    public void loadServices(String categoryId, AppSettings.DataCallback<List<AppService>> callback) {
        AppSettings.loadServicesFor(categoryId, callback);
    }

    /**
     * Categories and languages are read through AppPreferences, not AppSettings, and come back
     * through its ResultCallback type.
     */
    @Override
    public void loadCategories(AppPreferences.ResultCallback<CategoriesAndLanguages> callback) {
        AppPreferences.loadCategoriesAndLanguages(callback);
    }

    /**
     * Answers at once on the calling thread without touching the network. The date is checked
     * before the provider, so a null date reports the missing-date error even when the provider is
     * also missing, and visit must not be null once date is set because its provider is read
     * unguarded. For example, a set date with a provider gives onSuccess with a null body and
     * status 200.
     */
    @Override
    public void checkProviderAvailability(ApiCallback callback, Calendar date, Visit visit) {
        if (date != null){

            if (visit.getProvider() != null) {
                callback.onSuccess(new ApiResponse<>(null, 200));
            } else {
                // The error carries only a string resource id, and the first onError argument is
                // null.
                callback.onError(null, new ApiResponse<>(R.string.err_no_provider));
            }

        } else {
            callback.onError(null, new ApiResponse<>(R.string.err_no_date_to_check_provoder));
        }
    }

    /**
     * Returns the ApiResponse from AppNetworkManager.getToken as it is, with no callback;
     * fetchEpayCards does the same with getCards.
     */
    @Override
    public ApiResponse fetchEpayToken(String code) {
        return AppNetworkManager.getToken(code);
    }

    @Override
    public ApiResponse fetchEpayCards(String token) {
        return AppNetworkManager.getCards(token);
    }

    @Override
    public void fetchVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.getVisitation(callback, visit);
    }

    @Override
    public void duplicateVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.duplicateVisitation(callback, visit);
    }

    @Override
    public void refundVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.refundVisitation(callback, visit);
    }

    /**
     * Favorites eligible for this visit map to getMyFavoritesForThisOrder, which is given the
     * whole Visit.
     */
    @Override
    public void fetchEligibleFavorites(ApiCallback callback, Visit visit) {
        AppNetworkManager.getMyFavoritesForThisOrder(callback, visit);
    }

    @Override
    public void saveSession(ApiResponse apiResponse) {
        AppSettings.saveSession(apiResponse);
    }

    @Override
    public void setDiscountShown(boolean shown) {
        AppPreferences.setDiscountShown(shown);
    }

    /**
     * The interface names the second parameter type; both values go unchanged to
     * AppSettings.saveToken.
     */
    @Override
    public void storeToken(String token, String tokenType) {
        AppSettings.saveToken(token, tokenType);

    }

    @Override
    public String[] getCredentials() {
        return AppSettings.getCredentials();
    }

    /**
     * Clearing the cache means one call, AppSettings.clearServices with a null argument; the
     * session is cleared by logout, not here.
     */
    @Override
    public void clearCache() {
        AppSettings.clearServices(null);
    }

    @Override
    public void requestPasswordReset(ApiCallback callback, String email) {
        AppNetworkManager.forgotPassword(callback, email);
    }

    @Override
    public void fetchPage(ApiCallback callback, String pageId) {
        AppNetworkManager.getPage(callback, pageId);
    }

    @Override
    public void fetchFavorites(ApiCallback callback) {
        AppNetworkManager.getMyFavoritesAction(callback);
    }

    @Override
    public void fetchServiceCategories(ApiCallback callback) {
        AppNetworkManager.fetchServiceCategories(callback);
    }

    @Override
    public void addFavorite(ApiCallback callback, String providerId) {
        AppNetworkManager.addToMyFavoritesAction(callback, providerId);
    }

    @Override
    public void removeFavorite(ApiCallback callback, String providerId) {
        AppNetworkManager.removeFromMyFavoritesAction(callback, providerId);
    }

    @Override
    public void login(ApiCallback callback, String email, String password) {
        AppNetworkManager.login(callback, email, password);
    }

    @Override
    public void fetchEpayCode(ApiCallback callback, String key) {
        AppNetworkManager.getEpayCode(callback, key);
    }

    /**
     * The local session is cleared right after the logout request is handed off, without waiting
     * for the callback, so it is cleared whatever the server replies.
     */
    @Override
    public void logout(ApiCallback callback) {
        AppNetworkManager.logout(callback);
        AppSettings.clearSession();
    }

    @Override
    public void cancelVisit(ApiCallback callback, String visitId, String reason) {
        AppNetworkManager.cancelVisitation(callback, visitId, reason);
    }

    @Override
    public void uploadPhoto(ApiCallback callback, File photoFile, String fieldName) {
        AppNetworkManager.uploadFile(callback, photoFile, fieldName);
    }

    /**
     * This same AppSettings.isBulgarian check is what VisitUtils uses to pick the locale for its
     * date formats.
     */
    @Override
    public boolean isBulgarian() {
        return AppSettings.isBulgarian();
    }

}
