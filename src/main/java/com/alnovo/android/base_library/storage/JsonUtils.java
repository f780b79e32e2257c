/*
 * Static helpers that convert objects to and from JSON with a new Gson per call, and read single
 * values from an android.util.JsonReader, treating a JSON null token as a missing value.
 * parseError uses readString to walk an error body object field by field into an ApiResult. If
 * reading fails, it keeps the fields already set and also stores the raw text.
 */
package com.alnovo.android.base_library.storage;

import android.util.JsonReader;
import android.util.JsonToken;

import com.alnovo.android.base_library.core.ApiResult;
import com.alnovo.android.base_library.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Utilities to work with JSON data
 */
public class JsonUtils {

    /**
     * Creates an object from JSON
     *
     * @param json JSON object
     * @param type type
     * @param <T> object type
     * @return object
     *
     * @throws JsonSyntaxException if invalid JSON
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        // Empty input returns null before Gson sees it, so callers get null rather than a syntax
        // exception.
        if (StringUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, (Type) type);
    }

    public static <T> String toJson(T value, Class<T> type) throws JsonSyntaxException {
        // A null value yields null rather than the JSON text null.
        if (value == null)
            return null;
        Gson gson = new Gson();
        return gson.toJson(value, type);
    }

    public static String readString(JsonReader reader) throws IOException {
        // A null token still has to be consumed with skipValue, otherwise the reader stays on it
        // and the following read does not line up.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else
            return reader.nextString();
    }

    @SuppressWarnings("SameParameterValue")
    public static Date readDate(JsonReader reader, SimpleDateFormat format) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else
            try {
                // A string the format cannot parse is logged and reported as null, the same as a
                // JSON null.
                return format.parse(reader.nextString());
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
    }

    public static Integer readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            // A JSON null is consumed and comes back as -1, not null.
            return -1;
        } else
            return reader.nextInt();
    }

    public static ApiResult parseError(String data) {
        if (StringUtils.isEmpty(data))
            return null;

        ApiResult result = new ApiResult();
        JsonReader reader = new JsonReader(new StringReader(data));
        String name;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                // Example: {"code":"E1","arguments":["a",null],"extra":1} gives code E1, arguments
                // [a, null] and no type. Unknown keys such as extra are skipped whole.
                switch (name) {
                    case "code":
                        result.setCode(JsonUtils.readString(reader));
                        break;
                    case "type":
                        result.setType(JsonUtils.readString(reader));
                        break;
                    case "arguments":
                        // A null arguments value leaves the list unset. Otherwise each element
                        // goes through readString, so null entries stay in the list as null.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            reader.beginArray();
                            ArrayList<String> args = new ArrayList<>();
                            while (reader.hasNext())
                                args.add(JsonUtils.readString(reader));
                            result.setArguments(args);
                            reader.endArray();
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            // The result is still returned, holding any fields read before the failure plus the
            // raw body.
            result.setRawBody(data);
        }
        return result;
    }
}
