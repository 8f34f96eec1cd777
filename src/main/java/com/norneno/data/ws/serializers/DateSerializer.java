package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are "yyyy-MM-dd HH:mm:ss" in the device's time zone. Also read: a unix time in seconds or
 * milliseconds (number or numeric text), ISO "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
 * "yyyy-MM-dd" and "dd.MM.yyyy". Empty or unreadable text gives null.
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] READ_PATTERNS = {
            PATTERN,
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
    };

    /** Below this a number is taken as seconds (it would be before 1973 in milliseconds). */
    private static final long SECONDS_LIMIT = 100_000_000_000L;

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays and objects give null instead of throwing, so one bad date does not fail the
        // whole response.
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return fromUnix(primitive.getAsLong());
        }
        String text = primitive.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Digit-only text is read as unix time before any pattern is tried. "1700000000" gives
        // seconds, not a date text.
        if (text.matches("-?\\d+")) {
            return fromUnix(Long.parseLong(text));
        }
        // Order matters: parse(String) ignores trailing text, so "yyyy-MM-dd" placed first would
        // accept a full timestamp and drop its time. The offset form comes before the plain ISO
        // form so that a zone offset, when given, is applied.
        for (String pattern : READ_PATTERNS) {
            // SimpleDateFormat is not thread-safe, so a new one is made per call. Non-lenient
            // parsing rejects "2024-13-40" instead of rolling it into the next year.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(new SimpleDateFormat(PATTERN, Locale.US).format(src));
    }

    private static Date fromUnix(long value) {
        // The absolute value lets negative seconds scale too. 1_700_000_000 is below the limit and
        // becomes 1_700_000_000_000 ms, while 1_700_000_000_000 is kept as is.
        return new Date(Math.abs(value) < SECONDS_LIMIT ? value * 1000L : value);
    }
}
