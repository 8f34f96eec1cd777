/*
 * Gson adapter for TimePeriod whose reading lives in the static parse, so the week adapters read
 * single windows the same way. Null JSON and objects without both ends become TimePeriod.empty()
 * rather than null; arrays throw.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.delivery.TimePeriod;

import java.lang.reflect.Type;

/**
 * A TimePeriod is the text "HH:mm-HH:mm" ("10:00-22:00"); "" or null is a day off. An object
 * {"begin": "10:00", "end": "22:00"} is read as well. Written back as the text.
 */
public class TimePeriodSerializer implements JsonSerializer<TimePeriod>, JsonDeserializer<TimePeriod> {

    @Override
    public TimePeriod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parse(json);
    }

    @Override
    public JsonElement serialize(TimePeriod src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toWindow());
    }

    /**
     * Shared with the week serializers, which hold periods in the same form.
     */
    static TimePeriod parse(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return TimePeriod.empty();
        }
        if (json.isJsonPrimitive()) {
            // Text, including "", goes to TimePeriod's own parsing; numbers and booleans are
            // passed as their text too.
            return new TimePeriod(json.getAsString());
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // "begin" and "end" win over "from" and "to" whenever the key exists; a negative
            // result from parseTime counts as unreadable below.
            long begin = TimePeriod.parseTime(text(object, "begin", "from"));
            long end = TimePeriod.parseTime(text(object, "end", "to"));
            // Both ends must parse, so {"begin": "10:00"} alone gives an empty period rather than
            // half a window.
            if (begin >= 0 && end >= 0) {
                return new TimePeriod(begin, end);
            }
            return TimePeriod.empty();
        }
        // A nested array, such as a window that is itself an array inside a day's list, fails
        // here.
        throw new JsonParseException("Not a time period: " + json);
    }

    private static String text(JsonObject object, String key, String otherKey) {
        JsonElement value = object.has(key) ? object.get(key) : object.get(otherKey);
        // Values are passed on untrimmed; any whitespace handling is left to TimePeriod.parseTime.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
