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
 * in, except for fetchVisit and fetchProvider.
 */
public class ApiServiceImpl implements ApiService {
    @Override
    public void createVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.createOrCancelVisitation(callback, visit);
    }

    @Override
    public void submitBooking(ApiCallback callback, PaymentDetails paymentDetails) {
        AppNetworkManager.createPaymentInstrument(callback, paymentDetails);
    }

    @Override
    public void cancelVisit(ApiCallback callback, String visitId) {
        AppNetworkManager.fetchServicesForCategory(callback, visitId);
    }

    @Override
    public void sendMessage(ApiCallback callback, String visitId, int rate, String text) {
        AppNetworkManager.rateVisitation(callback, visitId, rate, text);
    }

    @Override
    public void updateVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.createDirectVisitation(callback, visit);
    }

    @Override
    public void registerCustomer(ApiCallback callback, CardInfo card) {
        AppNetworkManager.register(callback, card);
    }

    @Override
    public void updateCustomer(ApiCallback callback, CardInfo card) {
        AppNetworkManager.updateUser(callback, card);
    }

    @Override
    public void saveCustomer(CardInfo card) {
        AppSettings.saveUser(card);
    }

    @Override
    public void loadCustomer(AppSettings.DataCallback<CardInfo> callback) {
        AppSettings.loadUser(callback);
    }

    @Override
    public void saveCredentials(String email, String password) {
        AppSettings.saveCredentials(email, password);
    }

    @Override
    public void syncVisits(ApiCallback callback) {
        AppNetworkManager.fetchServicesForPromotionCategory(callback);
    }

    @Override
    public void searchProviders(ApiCallback callback, double latitude, double longitude, ServiceProvider providerSearchConfiguration) {
        AppNetworkManager.checkLocation(callback, latitude, longitude, providerSearchConfiguration);
    }

    @Override
    public void fetchServices(ApiCallback callback) {
        AppNetworkManager.deletePaymentInstrument(callback);
    }

    @Override
    public void fetchSettings(ApiCallback callback) {
        AppNetworkManager.fetchCategoriesAndLanguages(callback);
    }

    @Override
    public void loadServices(String languageCode, AppSettings.DataCallback<List<AppService>> callback) {
        AppSettings.loadServicesFor(languageCode, callback);
    }

    @Override
    public void loadCategories(AppPreferences.ResultCallback<CategoriesAndLanguages> result) {
        AppPreferences.loadCategoriesAndLanguages(result);
    }

    /**
     * Runs locally with no network request, and the callback is invoked before this method
     * returns.
     */
    @Override
    public void checkProviderAvailability(ApiCallback callback, Calendar date, Visit visit) {
        // The date is checked first, so a null date always reports the missing-date error,
        // whatever the provider is.
        if (date != null){

            // The visit is dereferenced only when a date is given, so a null visit fails here but
            // not with a null date.
            if (visit.getProvider() != null) {
                // Success carries no body and only the status 200.
                callback.onSuccess(new ApiResponse<>(null, 200));
            } else {
                callback.onError(null, new ApiResponse<>(R.string.err_no_provider));
            }

        } else {
            // Both error paths pass a null first argument and a string resource id, which the
            // callback must turn into text.
            callback.onError(null, new ApiResponse<>(R.string.err_no_date_to_check_provoder));
        }
    }

    @Override
    public ApiResponse fetchVisit(String id) {
        return AppNetworkManager.getToken(id);
    }

    @Override
    public ApiResponse fetchProvider(String providerId) {
        return AppNetworkManager.getCards(providerId);
    }

    @Override
    public void rescheduleVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.getVisitation(callback, visit);
    }

    @Override
    public void completeVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.duplicateVisitation(callback, visit);
    }

    @Override
    public void rateVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.rejectOrderForRefund(callback, visit);
    }

    @Override
    public void confirmVisit(ApiCallback callback, Visit visit) {
        AppNetworkManager.getMyFavoritesForThisOrder(callback, visit);
    }

    @Override
    public void deliverResponse(ApiResponse apiResponse) {
        AppSettings.restoreUserSession(apiResponse);
    }

    @Override
    public void setBulgarian(boolean isBulgarian) {
        AppPreferences.setDiscountShown(isBulgarian);
    }

    @Override
    public void storeToken(String token, String tokenType) {
        AppSettings.saveToken(token, tokenType);

    }

    @Override
    public String[] getLanguages() {
        return AppSettings.getCredentials();
    }

    @Override
    public void clearCache() {
        AppSettings.clearServices(null);
    }

    @Override
    public void requestPasswordReset(ApiCallback callback, String email) {
        AppNetworkManager.forgotPassword(callback, email);
    }

    @Override
    public void fetchProviderById(ApiCallback callback, String providerId) {
        AppNetworkManager.getInfo(callback, providerId);
    }

    @Override
    public void refreshToken(ApiCallback callback) {
        AppNetworkManager.getMyFavoritesAction(callback);
    }

    @Override
    public void loadProfile(ApiCallback callback) {
        AppNetworkManager.fetchServiceCategories(callback);
    }

    @Override
    public void verifyCode(ApiCallback callback, String code) {
        AppNetworkManager.addToMyFavoritesAction(callback, code);
    }

    @Override
    public void resendCode(ApiCallback callback, String phoneNumber) {
        AppNetworkManager.removeFromMyFavoritesAction(callback, phoneNumber);
    }

    @Override
    public void login(ApiCallback callback, String user, String password) {
        AppNetworkManager.login(callback, user, password);
    }

    @Override
    public void deleteAccount(ApiCallback callback, String password) {
        AppNetworkManager.getKeyToken(callback, password);
    }

    @Override
    public void logout(ApiCallback callback) {
        // The logout request is only started here, and the session is cleared right after. It does
        // not wait for the server's answer, so the local session is gone even if the request
        // fails.
        AppNetworkManager.logout(callback);
        AppSettings.clearSession();
    }

    @Override
    public void changePassword(ApiCallback callback, String password, String repeated) {
        AppNetworkManager.cancelVisitation(callback, password, repeated);
    }

    @Override
    public void uploadPhoto(ApiCallback callback, File photoFile, String name) {
        AppNetworkManager.uploadFile(callback, photoFile, name);
    }

    @Override
    public boolean isBulgarian() {
        return AppSettings.isBulgarian();
    }

}
