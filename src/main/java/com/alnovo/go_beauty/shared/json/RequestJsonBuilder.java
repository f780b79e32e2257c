/*
 * Builds the JSON bodies the app sends to its server, and turns server responses and push payloads
 * back into model objects. Each hand-written body uses an android JsonWriter over a StringWriter:
 * open one object, write its keys, close the writer, return the text. Credential bodies nest a
 * device object built from AppPreferences values and the current Firebase token, so the
 * installation id sent is whatever AppPreferences holds at that moment. Single fields are read
 * with the inherited readString and readInt. Whole documents go to Gson, with the static type
 * tokens supplying the element types for list results.
 */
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
import java.util.TimeZone;

public class RequestJsonBuilder extends JsonUtils {
    /**
     * Generic list types are erased at runtime, so these TypeToken captures give Gson the element
     * class it needs to build typed lists of AppCategory, AppService or ServiceProvider.
     */
    private static Type categoryListType = new TypeToken<List<AppCategory>>() {
    }.getType();
    private static Type serviceListType = new TypeToken<List<AppService>>() {
    }.getType();
    private static Type providerListType = new TypeToken<List<ServiceProvider>>() {
    }.getType();

    /**
     * Login keeps the password, so the body is username, password, then the nested device object.
     */
    public static String toLoginJson(String name, String pass) throws IOException {
        return toCredentialsJson(name, pass, false);
    }

    /**
     * Keys come out in this order: username, optional password, device; for example
     * {"username":"a","password":"b","device":{...}}.
     */
    public static String toCredentialsJson(String name, String pass, boolean omitPassword) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        writer.name("username").value(name);
        // With omitPassword set, the password key is left out entirely rather than sent as null.
        if (!omitPassword) writer.name("password").value(pass);

        writeDevice(writer);

        writer.endObject();

        // JsonWriter.close throws if the document is incomplete, so returning after it guarantees
        // the StringWriter holds one finished object.
        writer.close();

        return sw.toString();
    }

    /**
     * Unlike writeDeviceInfo, which reads the Firebase token itself, this pairs the stored device
     * id with the token the caller passes in.
     */
    public static String toInstallationJson(String deviceToken) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        writer.name("installationId").value(AppPreferences.getDeviceId());
        writer.name("token").value(deviceToken);

        writer.endObject();

        writer.close();

        return sw.toString();
    }

    /**
     * Writes only the "device" name; the caller must already be inside an open object, and
     * writeDeviceInfo then supplies the value.
     */
    protected static void writeDevice(JsonWriter writer) throws IOException {
        writer.name("device");
        writeDeviceInfo(writer);
    }

    /**
     * Writes a complete object with no name, so it can also serve as an array element or follow a
     * name written by another method.
     */
    protected static void writeDeviceInfo(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("installationId").value(AppPreferences.getDeviceId());
        String lang = AppPreferences.getLanguage();
        // When no language is stored, "bg" is sent instead of a null language.
        writer.name("deviceLanguage").value(lang == null ? "bg" : lang);
        // The token is fetched from Firebase at call time rather than from storage.
        writer.name("token").value(FirebaseInstanceId.getInstance().getToken());

        writer.endObject();
    }

    /**
     * The parameter order (newPass, oldPass) is the reverse of the key order in the output, so
     * swapped arguments swap the two keys.
     */
    public static String toChangePasswordJson(String newPass, String oldPass) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        writer.name("oldPassword").value(oldPass);
        writer.name("newPassword").value(newPass);

        writer.endObject();

        writer.close();

        return sw.toString();
    }

    public static String toReasonJson(String reason) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        writer.name("reason").value(reason);

        writer.endObject();

        writer.close();

        return sw.toString();
    }

    public static String toFeedbackJson(int rating, String feedback) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        // The rating is written as a JSON number, not a string.
        writer.name("rating").value(rating);
        writer.name("feedback").value(feedback);

        writer.endObject();

        writer.close();

        return sw.toString();
    }

    public static String toEmailJson(String email) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();

        writer.name("email").value(email);

        writer.endObject();

        writer.close();

        return sw.toString();
    }

    /**
     * With direct set, the target provider is added. A visit without a provider only logs a warning,
     * and the body is still sent without serviceProviderId.
     */
    public static String toAppointmentRequestJson(Visit visit, boolean direct) throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        writer.beginObject();
        // The new appointment string comes from ImageVisitHelper, the same call toVisitJson uses
        // for its appointment field.
        writer.name("newAppointment").value(ImageVisitHelper.getAppointmentString(visit));
        // The visit's own id goes out as originalRequestId, tying the new body to the visit it is
        // built from.
        writer.name("originalRequestId").value(visit.getId());

        if (direct) {
            if (visit.getProvider() != null)
                writer.name("serviceProviderId").value(visit.getProvider().getId());
            else
                AppLog.logWarning("writeDuplicateOrder", "no provider");
        }

        writer.endObject();
        writer.close();

        return sw.toString();
    }

    /**
     * A null visit yields null with nothing written. Patient, services, location, attachments and
     * provider appear only when present, while languages is always written, possibly as an empty
     * array.
     */
    public static String toVisitJson(Visit visit) throws IOException {
        if (visit == null)
            return null;

        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        writer.beginObject();

        if (visit.getPatient() != null) {
            writer.name("patient").beginObject();
            writer.name("type").value(visit.getPatient().getType());
            writer.name("age").value(visit.getPatient().getAge());
            writer.name("phone").value(visit.getPatient().getPhone());
            // Months is written only for CHILD patients with a positive value: a CHILD with 0
            // months omits the key, and a non-CHILD with 5 months omits it too.
            if (visit.getPatient().getType().equals("CHILD")) {
                if (visit.getPatient().getMonths() > 0) {
                    writer.name("months").value(visit.getPatient().getMonths());
                }
            }
            writer.name("gender").value(visit.getPatient().getGender());
            writer.endObject();
        }

        writer.name("appointment").value(ImageVisitHelper.getAppointmentString(visit));
        // The device's current default time zone id goes out next to the appointment string.
        writer.name("timeZone").value(TimeZone.getDefault().getID());
        writer.name("phone").value(visit.getPhone());
        writer.name("genderPreference").value(visit.getGenderPreference());
        writer.name("additionalInformation").value(visit.getAdditionalInformation());
        if (visit.getServices() != null) {
            writer.name("services").beginArray();
            for (AppService service : visit.getServices()) {
                writer.value(service.getId());
            }
            writer.endArray();
        }

        // Unlike services, the languages array is always opened, so a null language list produces
        // "languages":[].
        writer.name("languages").beginArray();
        if (visit.getLanguages() != null)
            for (Language lang : visit.getLanguages()) {
                writer.value(lang.getId());
            }
        writer.endArray();

        if (visit.getLocation() != null) {
            writer.name("location").beginObject();
            writer.name("id").value(visit.getLocation().getId());
            writer.name("longitude").value(visit.getLocation().getLongitude());
            writer.name("latitude").value(visit.getLocation().getLatitude());
            writer.name("address").value(visit.getLocation().getAddress());
            writer.name("directions").value(visit.getLocation().getDirection());

            writer.endObject();
        }

        // Attached resource ids are plain strings written as-is into attachedDocuments.
        if (visit.getAttachedResources() != null) {
            writer.name("attachedDocuments").beginArray();
            for (String resourceId : visit.getAttachedResources())
                writer.value(resourceId);
            writer.endArray();
        }

        if (visit.getProvider() != null) {
            writer.name("serviceProviderId").value(visit.getProvider().getId());
        }

        writer.endObject();
        writer.close();
        return sw.toString();
    }

    /**
     * Returns the top-level resourceId value, or null when the body is null or lacks that key.
     */
    public static String extractResourceId(ApiResponse response) throws IOException {
        if (response.body == null) {
            return null;
        }
        return extractJsonField(response, "resourceId");
    }

    /**
     * Only top-level keys are checked; skipValue jumps over nested objects whole, so a matching
     * key inside them is never found. If the key repeats, the last value wins. The body must be a
     * JSON object or beginObject fails.
     */
    public static String extractJsonField(ApiResponse response, String field) throws IOException {
        if (response.body == null) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(response.body));
        reader.beginObject();

        String value = null;
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals(field)) {
                value = readString(reader);
            } else
                reader.skipValue();
        }
        reader.endObject();
        reader.close();
        return value;
    }

    /**
     * The caller must leave the reader positioned at a photo object. Only id, blobKey and
     * servingUrl are read, and absent keys leave the Photo's defaults.
     */
    protected static Photo readPhoto(JsonReader reader) throws IOException {
        Photo photo = new Photo();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    photo.setId(readInt(reader));
                    break;
                case "blobKey":
                    photo.setBlobKey(readString(reader));
                    break;
                case "servingUrl":
                    photo.setServingUrl(readString(reader));
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        return photo;
    }

    /**
     * Both "requestId" and "id" fill the same variable, so the later key wins:
     * {"id":"a","requestId":"b"} returns "b".
     */
    public static String extractRequestId(String json) throws IOException {
        if (json == null) return null;

        String requestId = null;
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "requestId":
                    requestId = readString(reader);
                    break;
                case "id":
                    requestId = readString(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        reader.close();

        return requestId;
    }

    /**
     * Keys outside the five listed are ignored, and missing keys leave PushData's defaults. The
     * payload's "mesg" key supplies the message, while "title" and "body" become the notification
     * title and text.
     */
    public static PushData toPushData(Map<String, String> data) {
        if (data == null) return null;
        PushData pushData = new PushData();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            switch (entry.getKey()) {
                case "requestId":
                    pushData.setRequestId(entry.getValue());
                    break;
                case "type":
                    pushData.setType(entry.getValue());
                    break;
                case "mesg":
                    pushData.setMessage(entry.getValue());
                    break;
                case "title":
                    pushData.setNotificationTitle(entry.getValue());
                    break;
                case "body":
                    pushData.setNotificationText(entry.getValue());
                    break;
            }
        }

        return pushData;
    }

    public static CategoriesAndLanguages parseCategoriesAndLanguages(String response) {
        return new Gson().fromJson(response, CategoriesAndLanguages.class);
    }

    /**
     * AppPreferences stores the cached categories document through this and reads it back through
     * parseCategoriesAndLanguages.
     */
    public static String toCategoriesAndLanguagesJson(CategoriesAndLanguages categoriesAndLanguages) {
        return toJson(categoriesAndLanguages, CategoriesAndLanguages.class);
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

    /**
     * Command messages go both ways through the inherited toJson and fromJson, whereas the parsers
     * above call new Gson() directly.
     */
    public static String toCommandMessageJson(CommandMessage msg) {
        return toJson(msg, CommandMessage.class);
    }

    public static CommandMessage parseCommandMessage(String response) {
        return fromJson(response, CommandMessage.class);
    }


}
