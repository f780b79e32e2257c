/*
 * Converts between the client's model objects and JSON. User profiles and visit requests are
 * written to strings with a streaming JsonWriter, and users and login sessions are read back from
 * an ApiResponse body with a streaming JsonReader. parseUser and parseSession share readUser, so a
 * user nested under "user" in a session response goes through the same field switch as a
 * standalone one. The other parse methods hand the whole body to the inherited fromJson. Dates of
 * birth use the "yyyy-MM-dd" pattern both when written and when read, so a user written by
 * serializeUser reads back with the same date.
 */
package com.alnovo.go_beauty_client.network;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.JsonUtils;
import com.alnovo.android.base_library.utils.ListUtils;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.AppService;
import com.alnovo.go_beauty.shared.model.unguarded.Language;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.model.CardsResponse;
import com.alnovo.go_beauty_client.model.EpayAuthResult;
import com.alnovo.go_beauty_client.model.EpayToken;
import com.alnovo.go_beauty_client.model.LoginResponse;
import com.alnovo.go_beauty_client.model.ResponseData;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Holds only static helpers; writeDevice, readPhoto and fromJson come from RequestJsonBuilder.
 */
public class ApiJsonMapper extends RequestJsonBuilder {

    /**
     * The password is included whenever the user has one.
     */
    public static String serializeUser(CardInfo user) throws IOException {
        return serializeUser(user, false);
    }

    /**
     * A null user gives a null string rather than an empty object. With skipPassword true, the
     * "password" key is left out even when a password is set; with false it is written only if it
     * is non-null.
     */
    public static String serializeUser(CardInfo user, boolean skipPassword) throws IOException {
        if (user == null) {
            return null;
        }

        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);

        writer.beginObject();
        // The device fields go into the same object, ahead of the user fields.
        writeDevice(writer);

        // These six keys are written on every call with no null check, unlike the password, date
        // and expiry keys below.
        writer.name("id").value(user.getId());
        writer.name("name").value(user.getName());
        writer.name("email").value(user.getEmail());
        if (!skipPassword && user.getPassword() != null) {
            writer.name("password").value(user.getPassword());
        }
        writer.name("gender").value(user.getGender());
        writer.name("phone").value(user.getPhone());
        writer.name("profilePictureId").value(user.getProfilePictureId());
        if (user.getDateOfBirth() != null) {
            // A fresh SimpleDateFormat is built per call, because that class is not thread-safe.
            // For example, 5 March 1990 is written as "1990-03-05" in the default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            writer.name("dateOfBirth").value(dateFormat.format(user.getDateOfBirth()));
        }
        // The card fields go under the names readUser takes them back from, so a stored user
        // keeps its card.
        writer.name("lastFourCardDigits").value(user.getCardDigits());
        writer.name("cardHolderName").value(user.getCardHolderName());
        writer.name("cardName").value(user.getCardName());
        // The expiry keys are left out when their values are null, so readUser leaves those fields
        // unset.
        if (user.getExpiryMonth() != null) writer.name("expiryMonth").value(user.getExpiryMonth());
        if (user.getExpiryYear() != null) writer.name("expiryYear").value(user.getExpiryYear());

        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }

    /**
     * A null body yields null instead of an empty CardInfo. An IOException raised while reading
     * malformed JSON reaches the caller.
     */
    public static CardInfo parseUser(ApiResponse response) throws IOException {
        if (response.body == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        JsonReader jsonReader = new JsonReader(new StringReader(response.body));
        return readUser(jsonReader, dateFormat);
    }

    /**
     * Reads one JSON object starting at the reader's current position and consumes it through its
     * closing brace, so a caller can go on to the next name, as parseSession does. Keys that are
     * absent leave their fields unset, and a repeated key overwrites the earlier value through its
     * setter.
     */
    private static CardInfo readUser(JsonReader jsonReader, SimpleDateFormat dateFormat) throws IOException {
        CardInfo user = new CardInfo();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "id":
                    user.setId(JsonUtils.readString(jsonReader));
                    break;
                case "name":
                    user.setName(JsonUtils.readString(jsonReader));
                    break;
                case "email":
                    user.setEmail(JsonUtils.readString(jsonReader));
                    break;
                case "phone":
                    user.setPhone(JsonUtils.readString(jsonReader));
                    break;
                case "language":
                    user.setLanguage(JsonUtils.readString(jsonReader));
                    break;
                case "gender":
                    user.setGender(JsonUtils.readString(jsonReader));
                    break;
                case "profilePictureId":
                    user.setProfilePictureId(JsonUtils.readString(jsonReader));
                    break;
                case "image":
                    // The "image" value is decoded by the inherited readPhoto rather than read as
                    // a plain string.
                    user.setImage(readPhoto(jsonReader));
                    break;
                case "dateOfBirth":
                    // The caller's formatter is used here, so dates are parsed with the same
                    // pattern serializeUser writes.
                    user.setDateOfBirth(JsonUtils.readDate(jsonReader, dateFormat));
                    break;
                case "type":
                    user.setType(JsonUtils.readString(jsonReader));
                    break;
                case "password":
                    user.setPassword(JsonUtils.readString(jsonReader));
                    break;
                case "lastFourCardDigits":
                    user.setCardDigits(JsonUtils.readString(jsonReader));
                    break;
                case "expiryMonth":
                    user.setExpiryMonth(JsonUtils.readInt(jsonReader));
                    break;
                case "expiryYear":
                    user.setExpiryYear(JsonUtils.readInt(jsonReader));
                    break;
                case "cardHolderName":
                    user.setCardHolderName(JsonUtils.readString(jsonReader));
                    break;
                case "cardName":
                    user.setCardName(JsonUtils.readString(jsonReader));
                    break;
                // skipValue passes over the whole value, nested objects and arrays included, so
                // unknown server fields leave the reader positioned on the next name.
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return user;
    }

    /**
     * Fills a LoginResponse from the top-level keys. For example,
     * {"sessionId":"s","userId":7,"user":{...}} sets all three fields, and any other keys are
     * skipped.
     */
    public static LoginResponse parseSession(ApiResponse response) throws IOException {
        if (response.body == null) {
            return null;
        }
        LoginResponse session = new LoginResponse();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        JsonReader jsonReader = new JsonReader(new StringReader(response.body));
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "sessionId":
                    session.setSessionId(JsonUtils.readString(jsonReader));
                    break;
                case "userId":
                    session.setUserId(JsonUtils.readInt(jsonReader));
                    break;
                case "user":
                    // readUser consumes the whole nested object, so the loop picks up at the next
                    // top-level name.
                    session.setUser(readUser(jsonReader, dateFormat));
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        jsonReader.close();
        return session;
    }

    /**
     * These four parsers map the whole body onto a class through the inherited fromJson and
     * declare no IOException.
     */
    public static ResponseData parseResponseData(String body) {
        return fromJson(body, ResponseData.class);
    }

    public static EpayAuthResult parseAuthResult(String body) {
        return fromJson(body, EpayAuthResult.class);
    }

    public static EpayToken parseEpayToken(String body) {
        return fromJson(body, EpayToken.class);
    }

    public static CardsResponse parseCardsResponse(String body) {
        return fromJson(body, CardsResponse.class);
    }

    /**
     * With no explicit date, the appointment text comes from the visit itself.
     */
    public static String serializeVisit(Visit visit) throws IOException {
        return serializeVisit(null, visit);
    }

    /**
     * A non-null date takes the place of the visit's own appointment in the "appointment" field.
     */
    public static String serializeVisit(Calendar date, Visit visit) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);

        writer.beginObject();

        if (date != null) {
            writer.name("appointment").value(ImageVisitHelper.formatDate(date));
        } else {
            writer.name("appointment").value(ImageVisitHelper.getAppointmentString(visit));
        }

        writer.name("gender").value(visit.getGenderPreference());

        // "languages" is always written, as an empty array when ListUtils.isEmpty reports no
        // languages, whereas "services" below is left out entirely in that case.
        writer.name("languages").beginArray();
        if (!ListUtils.isEmpty(visit.getLanguages())) {
            for (Language language : visit.getLanguages()) {
                writer.value(language.getId());
            }
        }
        writer.endArray();

        if (!ListUtils.isEmpty(visit.getServices())) {
            writer.name("services").beginArray();
            for (AppService service : visit.getServices()) {
                writer.value(service.getId());
            }
            writer.endArray();
        }
        // The location is used without a null check, so the visit must have one or this throws
        // NullPointerException.
        writer.name("locationId").value(visit.getLocation().getId());

        writer.endObject();
        writer.close();
        return stringWriter.toString();
    }
}
