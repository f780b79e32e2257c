/*
 * Turns app actions into requests built by ApiRequests and sends them through ApiClient, tagging
 * each one with a short label string. Most calls go out through enqueue and report to the given
 * ApiCallback. logout and fetchCategoriesAndLanguages use submit, while getToken and getCards use
 * execute and hand the ApiResponse straight back to the caller. When building a request throws
 * IOException, the exception is caught here and nothing is sent. In most of those cases the
 * callback is not called, but getMyFavoritesForThisOrder passes the error to onError. The class
 * keeps no state of its own.
 */
package com.alnovo.go_beauty_client.network;

import com.alnovo.android.base_library.network.api.ApiCallback;
import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.PaymentDetails;

import java.io.File;
import java.io.IOException;

public class AppNetworkManager {

    /**
     * The credentials go to createSession unchanged. If building the request fails, the stack
     * trace is printed and the callback is not called.
     */
    public static void login(final ApiCallback callback, String username, String password) {
        try {
            ApiClient.enqueue(callback, ApiRequests.createSession(username, password), "login ");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The stored user is loaded first; nothing is sent when none is stored.
    public static void logout(final ApiCallback callback) {
        // The user arrives asynchronously through DataCallback. The cast expects a CardInfo or
        // null.
        AppSettings.loadUser(new AppSettings.DataCallback() {
            @Override
            public void onData(Object data) {
                logoutUser((CardInfo) data);
            }

            // logoutUser is a helper on the anonymous callback, not an override of DataCallback.
            public void logoutUser(CardInfo user) {
                if (user != null) {
                    try {
                        ApiClient.submit(callback, ApiRequests.logoutSession(user), "logout ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fails the same way as login if serializing the user throws.
     */
    public static void register(ApiCallback callback, CardInfo user) {
        try {
            ApiClient.enqueue(callback, ApiRequests.registerUser(user), "register ");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void updateUser(ApiCallback callback, CardInfo user) {
        try {
            ApiClient.enqueue(callback, ApiRequests.updateUser(user), "updateUser ");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three values are passed to changePassword in the same order: new password, then old,
     * then user id.
     */
    public static void updatePassword(ApiCallback callback, String newPassword, String oldPassword, String userId) {
        try {
            ApiClient.enqueue(callback, ApiRequests.changePassword(newPassword, oldPassword, userId), "updatePassword ");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void uploadFile(ApiCallback callback, File file, String fieldName) {
        ApiClient.enqueue(callback, ApiRequests.uploadResource(file, fieldName), "uploadFile ");
    }

    public static void fetchServiceCategories(ApiCallback callback) {
        ApiClient.enqueue(callback, ApiRequests.getCategories(), "fetchServiceCategories ");
    }

    /**
     * The category id is added to the label so log entries can tell calls apart.
     */
    public static void fetchServicesForCategory(ApiCallback callback, String categoryId) {
        ApiClient.enqueue(callback, ApiRequests.getServicesByCategory(categoryId),
                "fetchServicesForCategory " + categoryId);
    }

    public static void fetchServicesForPromotionCategory(ApiCallback callback) {
        ApiClient.enqueue(callback, ApiRequests.getPromotedServices(),
                "fetchServicesForPromotionCategory ");
    }

    /**
     * Unlike the fetches around it, this call goes through submit, and its request builder throws
     * no checked exception.
     */
    public static void fetchCategoriesAndLanguages(ApiCallback callback) {
        ApiClient.submit(callback, ApiRequests.getReferenceData(),
                "fetchCategoriesAndLanguages ");
    }

    /**
     * Besides printing the trace, a failure is also sent to AppLog.logException.
     */
    public static void createVisitation(ApiCallback callback, Visit visit) {
        try {
            ApiClient.enqueue(callback, ApiRequests.createRequest(visit),
                    "createOrCancelVisitation ");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("AppNetworkManager", "createOrCancelVisitation", e);
        }
    }

    public static void createDirectVisitation(ApiCallback callback, Visit visit) {
        try {
            ApiClient.enqueue(callback, ApiRequests.createDirectRequest(visit),
                    "createDirectVisitation ");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("AppNetworkManager", "createOrCancelVisitation", e);
        }
    }

    /**
     * No try block is needed, because getRequestDetails declares no IOException.
     */
    public static void getVisitation(ApiCallback callback, Visit visit) {
        ApiClient.enqueue(callback, ApiRequests.getRequestDetails(visit),
                "getVisitation ");
    }

    /**
     * Both the id and the reason go to cancelRequest as given, and the label carries the id.
     */
    public static void cancelVisitation(ApiCallback callback, String visitationId,
            String reason) {
        try {
            ApiClient.enqueue(callback, ApiRequests.cancelRequest(visitationId, reason),
                    "cancelVisitation " + visitationId);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("AppNetworkManager", "cancelVisitation", e);
        }
    }

    public static void duplicateVisitation(ApiCallback callback, Visit visit) {
        try {
            ApiClient.enqueue(callback, ApiRequests.duplicateRequest(visit),
                    "duplicateVisitation ");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("AppNetworkManager", "duplicateVisitation", e);
        }
    }

    /**
     * The rating is passed on with no range check here.
     */
    public static void rateVisitation(ApiCallback callback,
            String visitationId, int rating, String feedback) {
        try {
            ApiClient.enqueue(callback,
                    ApiRequests.rateRequest(visitationId, rating, feedback),
                    "rateVisitation " + visitationId);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException("AppNetworkManager", "createOrCancelVisitation", e);
        }
    }

    /**
     * This fetches one page of up to 1000 items in ascending order, with no status filter or sort
     * field. Anything beyond 1000 items is not requested.
     */
    public static void getVisitations(ApiCallback callback, int page, String type) {
        getVisitationsPage(callback, page, 1000, type, null, null, "ASC");
    }

    /**
     * The null status and sortBy values are handed to listRequests unchanged. For example,
     * getVisitations(cb, 2, type) asks for page 2 with a page size of 1000 in "ASC" order.
     */
    private static void getVisitationsPage(ApiCallback callback, int page, int pageSize,
            String type, String status, String sortBy, String sortOrder) {
        ApiClient.enqueue(callback,
                ApiRequests.listRequests(page, pageSize, type, status, sortBy, sortOrder),
                "getVisitations ");
    }

    public static void forgotPassword(ApiCallback callback, String email) {
        try {
            ApiClient.enqueue(callback, ApiRequests.requestPasswordReset(email), "doForgotPassword ");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void checkLocation(ApiCallback callback, double lat, double lng, ServiceProvider provider) {
        // The coordinates appear in the label, for example "checkLocation : lat - 1.5 lon - 2.0".
        ApiClient.enqueue(callback, ApiRequests.checkLocationSupport(lat, lng, provider), "checkLocation : lat - " + lat + " lon - " + lng);
    }

    /**
     * Without a visit and its id, no request is built. Instead, onError is called at once with a
     * null second argument, and only when a callback was given.
     */
    public static void refundVisitation(ApiCallback callback, Visit visit) {
        if (visit != null && visit.getId() != null) {
            ApiClient.enqueue(callback, ApiRequests.refundRequest(visit), "rejectOrderForRefund : " + visit.getId());
        } else if (callback != null) {
            callback.onError("Error rejectOrderForRefund : visit null or no id", null);
        }
    }

    public static void getEpayCode(ApiCallback callback, String key) {
        ApiClient.enqueue(callback, ApiRequests.getEpayCode(key), "getKeyToken");
    }

    /**
     * Returns the response directly instead of using a callback. Its body can be decoded with
     * ApiJsonMapper.parseEpayToken.
     */
    public static ApiResponse getToken(String code) {
        return ApiClient.execute(ApiRequests.getEpayToken(code), "getToken");
    }

    /**
     * Like getToken, this returns the response directly, and its body fits
     * ApiJsonMapper.parseCardsResponse.
     */
    public static ApiResponse getCards(String accessToken) {
        return ApiClient.execute(ApiRequests.getEpayPins(accessToken), "getCards");
    }

    public static void createPaymentInstrument(ApiCallback callback, PaymentDetails paymentDetails) {
        ApiClient.enqueue(callback, ApiRequests.savePaymentDetails(paymentDetails), "createPaymentInstrument");
    }

    /**
     * No identifier is passed, so ApiRequests decides which payment details are deleted.
     */
    public static void deletePaymentInstrument(ApiCallback callback) {
        ApiClient.enqueue(callback, ApiRequests.deletePaymentDetails(), "deletePaymentInstrument");
    }

    public static void getPage(ApiCallback callback, String pageId) {
        // pageId is joined into the path as given, so it has to be usable as a single path
        // segment.
        ApiClient.enqueue(callback, new ApiRequest(ApiRequest.GET, "v1.0/pages/" + pageId, null),
                "getInfo " + pageId);
    }

    public static void getMyFavoritesAction(ApiCallback callback) {
        ApiClient.enqueue(callback, ApiRequests.getFavorites(), "getMyFavoritesAction");
    }

    /**
     * The provider id is passed through unchanged, as it is in removeFromMyFavoritesAction.
     */
    public static void addToMyFavoritesAction(ApiCallback callback, String providerId) {
        ApiClient.enqueue(callback, ApiRequests.addFavorite(providerId), "addToMyFavoritesAction");
    }

    public static void removeFromMyFavoritesAction(ApiCallback callback, String providerId) {
        ApiClient.enqueue(callback, ApiRequests.removeFavorite(providerId), "removeFromMyFavoritesAction");
    }

    /**
     * Unlike the other catch blocks here, a failure to build the request is reported to the
     * callback with the exception message and a null second argument.
     */
    public static void getMyFavoritesForThisOrder(ApiCallback callback, Visit visit) {
        try {
            ApiClient.enqueue(callback, ApiRequests.checkEligibility(visit), "getMyFavoritesForThisOrder");
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage(), null);
            }
        }
    }
}
