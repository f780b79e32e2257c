package com.alnovo.go_beauty.shared.json;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.JsonUtils;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.Photo;
import com.alnovo.go_beauty.shared.model.PushData;
import com.alnovo.go_beauty.shared.model.unguarded.AppCategory;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.CategoriesAndLanguages;
import com.alnovo.go_beauty.shared.model.unguarded.CommandMessage;
import com.alnovo.go_beauty.shared.model.unguarded.Language;
import com.alnovo.go_beauty.shared.model.unguarded.PageVisits;
import com.alnovo.go_beauty.shared.model.unguarded.ServiceProvider;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.model.unguarded.Visitation;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds request bodies by hand with JsonWriter and reads single fields from responses; whole
 * model objects go through Gson or the inherited toJson/fromJson.
 */
public class RequestJsonBuilder extends JsonUtils {
    /**
     * TypeToken keeps the generic element type that erasure would drop. Gson builds an ArrayList
     * for a List type, which the ArrayList return types of the parse methods rely on.
     */
    private static Type categoryListType = new TypeToken<List<AppCategory>>() {
    }.getType();
    private static Type serviceListType = new TypeToken<List<AppService>>() {
    }.getType();
    private static Type providerListType = new TypeToken<List<ServiceProvider>>() {
    }.getType();

    public static String toLoginJson(String name, String pass) throws IOException {
        return toCredentialsJson(name, pass, false);
    }

    public static String toCredentialsJson(String name, String pass, boolean omitPassword) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("username").value(name);
        // With omitPassword set, the password key is left out entirely rather than sent as null.
        if (!omitPassword) w.name("password").value(pass);

        writeDevice(w);

        w.endObject();

        // JsonWriter.close throws if the document is incomplete, so every beginObject above must
        // be matched before this point.
        w.close();

        return sw.toString();
    }

    public static String toInstallationJson(String deviceToken) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("installationId").value(AppPreferences.getDeviceId());
        w.name("token").value(deviceToken);

        w.endObject();

        w.close();

        return sw.toString();
    }

    protected static void writeDevice(JsonWriter w) throws IOException {
        w.name("device");
        writeDeviceInfo(w);
    }

    protected static void writeDeviceInfo(JsonWriter w) throws IOException {
        w.beginObject();

        w.name("installationId").value(AppPreferences.getDeviceId());
        String lang = AppPreferences.getLanguage();
        // Falls back to "bg" when no language has been saved yet.
        w.name("deviceLanguage").value(lang == null ? "bg" : lang);
        w.name("token").value(FirebaseInstanceId.getInstance().getToken());

        w.endObject();
    }

    public static String toChangePasswordJson(String newPass, String oldPass) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("oldPassword").value(oldPass);
        w.name("newPassword").value(newPass);

        w.endObject();

        w.close();

        return sw.toString();
    }

    public static String toReasonJson(String reason) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("reason").value(reason);

        w.endObject();

        w.close();

        return sw.toString();
    }

    public static String toFeedbackJson(int rating, String feedback) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("rating").value(rating);
        w.name("feedback").value(feedback);

        w.endObject();

        w.close();

        return sw.toString();
    }

    public static String toEmailJson(String email) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();

        w.name("email").value(email);

        w.endObject();

        w.close();

        return sw.toString();
    }

    /**
     * With direct set, the target provider is added. A visit without a provider only logs a warning,
     * and the body is still sent without serviceProviderId.
     */
    public static String toAppointmentRequestJson(Visit visit, boolean direct) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);

        w.beginObject();
        w.name("newAppointment").value(ImageVisitHelper.getAppointmentString(visit));
        w.name("originalRequestId").value(visit.getId());

        if (direct) {
            if (visit.getProvider() != null)
                w.name("serviceProviderId").value(visit.getProvider().getId());
            else
                AppLog.logWarning("writeDuplicateOrder", "no provider");
        }

        w.endObject();
        w.close();

        return sw.toString();
    }

    public static String toVisitJson(Visit visit) throws IOException {
        // A null visit gives null instead of a JSON body.
        if (visit == null)
            return null;

        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);
        w.beginObject();

        if (visit.getPatient() != null) {
            w.name("patient").beginObject();
            w.name("type").value(visit.getPatient().getType());
            w.name("age").value(visit.getPatient().getAge());
            w.name("phone").value(visit.getPatient().getPhone());
            // Months are written only for CHILD patients and only when positive, so zero means the
            // key is absent.
            if (visit.getPatient().getType().equals("CHILD")) {
                if (visit.getPatient().getMonths() > 0) {
                    w.name("months").value(visit.getPatient().getMonths());
                }
            }
            w.name("gender").value(visit.getPatient().getGender());
            w.endObject();
        }

        w.name("appointment").value(ImageVisitHelper.getAppointmentString(visit));
        // The device's default zone ID is sent with the appointment string, e.g. "Europe/Sofia".
        w.name("timeZone").value(TimeZone.getDefault().getID());
        w.name("phone").value(visit.getPhone());
        w.name("genderPreference").value(visit.getGenderPreference());
        w.name("additionalInformation").value(visit.getAdditionalInformation());
        // When the list is null the services key is omitted. The languages array below is always
        // written, and is empty when the list is null.
        if (visit.getServices() != null) {
            w.name("services").beginArray();
            for (AppService service : visit.getServices()) {
                w.value(service.getId());
            }
            w.endArray();
        }

        w.name("languages").beginArray();
        if (visit.getLanguages() != null)
            for (Language lang : visit.getLanguages()) {
                w.value(lang.getId());
            }
        w.endArray();

        if (visit.getLocation() != null) {
            w.name("location").beginObject();
            w.name("id").value(visit.getLocation().getId());
            w.name("longitude").value(visit.getLocation().getLongitude());
            w.name("latitude").value(visit.getLocation().getLatitude());
            w.name("address").value(visit.getLocation().getAddress());
            w.name("directions").value(visit.getLocation().getDirection());

            w.endObject();
        }

        // When the list is null the attachedDocuments key is omitted. When it is empty an empty
        // array is sent.
        if (visit.getAttachedResources() != null) {
            w.name("attachedDocuments").beginArray();
            for (String resourceId : visit.getAttachedResources())
                w.value(resourceId);
            w.endArray();
        }

        if (visit.getProvider() != null) {
            w.name("serviceProviderId").value(visit.getProvider().getId());
        }

        w.endObject();
        w.close();
        return sw.toString();
    }

    /**
     * Gives null for an empty body and for a body without resourceId.
     */
    public static String extractResourceId(ApiResponse response) throws IOException {
        if (response.body == null) {
            return null;
        }
        return extractJsonField(response, "resourceId");
    }

    /**
     * The body must be a top-level JSON object. Unknown keys are skipped. If the field repeats,
     * the last value wins. If it is absent the result is null.
     */
    public static String extractJsonField(ApiResponse response, String field) throws IOException {
        if (response.body == null) {
            return null;
        }
        JsonReader r = new JsonReader(new StringReader(response.body));
        r.beginObject();

        String val = null;
        while (r.hasNext()) {
            String name = r.nextName();

            if (name.equals(field)) {
                val = readString(r);
            } else
                r.skipValue();
        }
        r.endObject();
        r.close();
        return val;
    }

    /**
     * Reads one photo object and skips keys other than id, blobKey and servingUrl. Fields not
     * present stay at their defaults.
     */
    protected static Photo readPhoto(JsonReader r) throws IOException {
        Photo photo = new Photo();

        r.beginObject();
        while (r.hasNext()) {
            switch (r.nextName()) {
                case "id":
                    photo.setId(readInt(r));
                    break;
                case "blobKey":
                    photo.setBlobKey(readString(r));
                    break;
                case "servingUrl":
                    photo.setServingUrl(readString(r));
                    break;
                default:
                    r.skipValue();
            }
        }
        r.endObject();

        return photo;
    }

    /**
     * Accepts either "requestId" or "id". If both appear, whichever comes later in the object
     * wins.
     */
    public static String extractRequestId(String json) throws IOException {
        if (json == null) return null;

        String requestId = null;
        JsonReader r = new JsonReader(new StringReader(json));
        r.beginObject();
        while (r.hasNext()) {
            switch (r.nextName()) {
                case "requestId":
                    requestId = readString(r);
                    break;
                case "id":
                    requestId = readString(r);
                    break;
                default:
                    r.skipValue();
            }
        }
        r.endObject();

        r.close();

        return requestId;
    }

    /**
     * A null map gives null. Keys outside the listed ones are ignored, and the matching PushData
     * fields stay unset.
     */
    public static PushData toPushData(Map<String, String> data) {
        if (data == null) return null;
        PushData msg = new PushData();

        Set<Map.Entry<String, String>> entrySet = data.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            switch (entry.getKey()) {
                case "requestId":
                    msg.setRequestId(entry.getValue());
                    break;
                case "type":
                    msg.setType(entry.getValue());
                    break;
                case "mesg":
                    msg.setMessage(entry.getValue());
                    break;
                case "title":
                    msg.setNotificationTitle(entry.getValue());
                    break;
                case "body":
                    msg.setNotificationText(entry.getValue());
                    break;
            }
        }

        return msg;
    }

    public static CategoriesAndLanguages parseCategoriesAndLanguages(String response) {
        return new Gson().fromJson(response, CategoriesAndLanguages.class);
    }

    /**
     * The output must stay readable by parseCategoriesAndLanguages, because AppPreferences stores
     * it with this method and loads it with that one.
     */
    public static String toCategoriesAndLanguagesJson(CategoriesAndLanguages catL) {
        return toJson(catL, CategoriesAndLanguages.class);
    }

    public static ArrayList<AppCategory> parseAppCategories(String response) {
        return new Gson().fromJson(response, categoryListType);
    }

    public static ArrayList<AppService> parseAppServices(String response) {
        return new Gson().fromJson(response, serviceListType);
    }

    public static ArrayList<ServiceProvider> parseServiceProviders(String response) {
        return new Gson().fromJson(response, providerListType);
    }

    public static PageVisits parsePageVisits(String response) {
        return new Gson().fromJson(response, PageVisits.class);
    }

    public static Visitation parseVisitation(String response) {
        return new Gson().fromJson(response, Visitation.class);
    }

    public static String toCommandMessageJson(CommandMessage msg) {
        return toJson(msg, CommandMessage.class);
    }

    public static CommandMessage parseCommandMessage(String response) {
        return fromJson(response, CommandMessage.class);
    }


}
