/*
 * Builds ApiRequest objects for the client app's backend and for the ePay service, with one static
 * factory method per call. Most methods pass an HTTP method, a path relative to the API and either
 * a JSON body or null. Some add a fourth argument: either a query-parameter map or an extra
 * serialized string. JSON bodies come from RequestJsonBuilder or ApiJsonMapper, which is why many
 * methods declare IOException. The three ePay methods instead build a full URL from the epay.url
 * system property, then flag the request as absolute and as not using the session.
 */
package com.alnovo.go_beauty_client.network;

import androidx.annotation.NonNull;

import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.PaymentDetails;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApiRequests {

    /**
     * The request carries the login JSON as its body and a credentials JSON, built from the same
     * username and password with the flag true, as its fourth argument.
     */
    @NonNull
    public static ApiRequest createSession(String username, String password) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/sessions",
                RequestJsonBuilder.toLoginJson(username, password),
                RequestJsonBuilder.toCredentialsJson(username, password, true));
    }

    /**
     * user must be non-null, because its id is sent.
     */
    public static ApiRequest logoutSession(CardInfo user) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/sessions/logout",
                RequestJsonBuilder.toInstallationJson(user.getId()));
    }

    public static ApiRequest requestPasswordReset(String email) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/users/forgotten-password",
                RequestJsonBuilder.toEmailJson(email));
    }

    /**
     * requestId is concatenated into the path unchanged. For example, "42" gives
     * clients/v1.0/requests/42/rating.
     */
    public static ApiRequest rateRequest(String requestId, int stars, String comments) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/requests/" + requestId + "/rating",
                RequestJsonBuilder.toFeedbackJson(stars, comments)
        );
    }

    public static ApiRequest createRequest(Visit visit) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.1/requests",
                RequestJsonBuilder.toVisitJson(visit)
        );
    }

    /**
     * The body is the same as in createRequest; only the endpoint differs, ending in /direct.
     */
    public static ApiRequest createDirectRequest(Visit visit) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.1/requests/direct",
                RequestJsonBuilder.toVisitJson(visit)
        );
    }

    /**
     * Picks one of three endpoints. If a provider is set, it posts to duplicate-direct with flag
     * true. Otherwise, if the visit is direct and its status equals "DECLINED", it republishes the
     * visit by id with no body. In every other case, it posts to duplicate with flag false.
     * getStatus must be non-null whenever isDirect is true, since equals is called on it.
     */
    public static ApiRequest duplicateRequest(Visit visit) throws IOException {
        if(visit.getProvider() != null) {
            return new ApiRequest(
                    ApiRequest.POST,
                    "clients/v1.1/requests/duplicate-direct",
                    RequestJsonBuilder.toAppointmentRequestJson(visit, true)
            );
        } else if(visit.isDirect() && visit.getStatus().equals("DECLINED")) {
            return new ApiRequest(
                    ApiRequest.POST,
                    "clients/v1.0/requests/" + visit.getId() + "/publish",
                    null
            );
        }
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.1/requests/duplicate",
                RequestJsonBuilder.toAppointmentRequestJson(visit, false)
        );
    }

    /**
     * This endpoint uses API version v1.2. No JSON is built here, so no IOException is declared.
     */
    public static ApiRequest getRequestDetails(Visit visit) {
        return new ApiRequest(
                ApiRequest.GET,
                "clients/v1.2/requests/" + visit.getId(),
                    null
        );
    }

    public static ApiRequest cancelRequest(String requestId, String reason) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/requests/" + requestId + "/cancel-request",
                RequestJsonBuilder.toReasonJson(reason)
        );
    }

    /**
     * The user is serialized twice: once as the body, and once with flag true as the fourth
     * argument.
     */
    public static ApiRequest registerUser(CardInfo user) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/users",
                ApiJsonMapper.serializeUser(user),
                ApiJsonMapper.serializeUser(user, true)
        );
    }

    /**
     * This uses the same path as registerUser, but with PUT and only the plain serialization.
     */
    public static ApiRequest updateUser(CardInfo user) throws IOException {
        return new ApiRequest(
                ApiRequest.PUT,
                "clients/v1.0/users",
                ApiJsonMapper.serializeUser(user)
        );
    }

    /**
     * userId is put into the path as given; the fourth argument is an empty string here.
     */
    public static ApiRequest changePassword(
            String newPassword, String oldPassword, String userId) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/users/" + userId + "/change-password",
                RequestJsonBuilder.toChangePasswordJson(newPassword, oldPassword),
                ""
        );
    }

    /**
     * One file with one field name, kept index-aligned. A null fieldName falls back to "file".
     */
    public static ApiRequest uploadResource(File file, String fieldName) {
        ArrayList<File> files = new ArrayList<File>();
        files.add(file);
        ArrayList<String> fieldNames = new ArrayList<String>();
        if(fieldName == null) {
            fieldName = "file";
        }
        fieldNames.add(fieldName);
        // This uses the multipart constructor form, with no HTTP method passed. The path has no
        // "clients/" prefix.
        return new ApiRequest("v1.0/resources", null, files, fieldNames);
    }

    public  static  ApiRequest getServicesByCategory(String categoryId) {
        return new ApiRequest(ApiRequest.GET, "clients/v1.1/categories/" + categoryId + "/services", null);
    }
    public  static  ApiRequest getPromotedServices() {
        return new ApiRequest(ApiRequest.GET, "clients/v1.1/categories/promoted/services", null);
    }

    public static ApiRequest getCategories() {
        return new ApiRequest(ApiRequest.GET, "clients/v1.0/categories", null);
    }

    /**
     * Like uploadResource, this path sits outside the "clients/" prefix.
     */
    public static ApiRequest getReferenceData() {
        return new ApiRequest(ApiRequest.GET, "v1.0/reference-data", null);
    }

    /**
     * Numbers become strings by concatenation, so page 2 and pageSize 20 become "2" and "20". type
     * is always added, even when null. status, sortBy and sortOrder are left out of the map when
     * null.
     */
    public static ApiRequest listRequests(int page, int pageSize, String type, String status, String sortBy, String sortOrder) {
        Map<String, String> params = new HashMap<String,String>();
        params.put("pageNumber", page + "");
        params.put("pageSize", pageSize + "");
        params.put("type", type);
        if(status != null) {
            params.put("status", status);
        }
        if(sortBy != null) {
            params.put("sortBy", sortBy);
        }
        if(sortOrder != null) {
            params.put("sortOrder", sortOrder);
        }
        return new ApiRequest(ApiRequest.GET, "clients/v1.2/requests", null, params);
    }

    /**
     * Coordinates are converted with string concatenation, so 42.5 becomes "42.5". A non-null
     * provider switches to the provider-specific endpoint, which ends in the provider's id.
     */
    public static ApiRequest checkLocationSupport(double latitude, double longitude, ServiceProvider provider) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        if(provider != null) {
            return new ApiRequest(ApiRequest.GET, "clients/v1.0/locations/supported-by-provider/" + provider.getId(), null, params);
        }
        return new ApiRequest(ApiRequest.GET, "clients/v1.0/locations/supported", null, params);
    }

    public static ApiRequest refundRequest(Visit visit)  {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/requests/" + visit.getId() + "/refund",
                null
        );
    }

    /**
     * The body is built by ApiJsonMapper.toJson against the PaymentDetails class. It includes the
     * deviceId captured when the details object was constructed.
     */
    public static ApiRequest savePaymentDetails(PaymentDetails details)  {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/payment-details",
                ApiJsonMapper.toJson(details, PaymentDetails.class)
        );
    }

    /**
     * No id is part of the path, so this call names no particular record.
     */
    public static ApiRequest deletePaymentDetails()  {
        return new ApiRequest(
                ApiRequest.DELETE,
                "clients/v1.0/payment-details",
                null
        );
    }

    /**
     * The URL is the epay.url property, or the built-in default, followed by
     * "v3/api/api/token/get". An overriding epay.url must end in "/" because the path is appended
     * directly. The query sends the fixed APPID, this device's id and the given CODE.
     */
    public static ApiRequest getEpayToken(String code)  {
        Map<String, String> params = new HashMap<>();
        params.put("APPID", "YOUR_EPAY_APP_ID");
        params.put("DEVICEID", AppSettings.getDeviceId());
        params.put("CODE", code);
        ApiRequest request = new ApiRequest(
                ApiRequest.GET,
                System.getProperty("epay.url", "https://www.epay.bg/") + "v3/api/api/token/get",
                null,
                params
        );
        // These two setters are applied after construction, marking the URL as absolute and
        // turning session use off. getEpayCode and getEpayPins do the same.
        request.setAbsoluteUrl(true);
        request.setUseSession(false);
        return request;
    }

    /**
     * This has the same shape as getEpayToken, but it sends KEY instead of CODE and targets
     * "v3/api/api/code/get".
     */
    public static ApiRequest getEpayCode(String key)  {
        Map<String, String> params = new HashMap<>();
        params.put("APPID", "YOUR_EPAY_APP_ID");
        params.put("DEVICEID", AppSettings.getDeviceId());
        params.put("KEY", key);
        ApiRequest request =new ApiRequest(
                ApiRequest.GET,
                System.getProperty("epay.url", "https://www.epay.bg/") + "v3/api/api/code/get",
                null,
                params
        );
        request.setAbsoluteUrl(true);
        request.setUseSession(false);
        return request;
    }


    /**
     * This sends TOKEN and targets "v3/api/user/info/pins". Note the "user/info" segment, unlike
     * the two other ePay paths.
     */
    public static ApiRequest getEpayPins(String token)  {
        Map<String, String> params = new HashMap<>();
        params.put("APPID", "YOUR_EPAY_APP_ID");
        params.put("DEVICEID", AppSettings.getDeviceId());
        params.put("TOKEN", token);
        ApiRequest request = new ApiRequest(
                ApiRequest.GET,
                System.getProperty("epay.url", "https://www.epay.bg/") + "v3/api/user/info/pins",
                null,
                params
        );
        request.setAbsoluteUrl(true);
        request.setUseSession(false);
        return request;
    }


    public static ApiRequest getFavorites() {
        return new ApiRequest(
                ApiRequest.GET,
                "clients/v1.0/favorites",
                null
        );
    }

    /**
     * The body comes from ApiJsonMapper.serializeVisit, not from RequestJsonBuilder.toVisitJson as
     * in createRequest.
     */
    public static ApiRequest checkEligibility(Visit visit) throws IOException {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.1/eligible",
                ApiJsonMapper.serializeVisit(visit)
        );
    }

    /**
     * Adding and removing a favorite share this path. Only the HTTP method differs: POST here,
     * DELETE in removeFavorite.
     */
    public static ApiRequest addFavorite(String serviceProviderId) {
        return new ApiRequest(
                ApiRequest.POST,
                "clients/v1.0/favorites/" + serviceProviderId,
                null
        );
    }

    public static ApiRequest removeFavorite(String serviceProviderId) {
        return new ApiRequest(
                ApiRequest.DELETE,
                "clients/v1.0/favorites/" + serviceProviderId,
                null
        );
    }
}
