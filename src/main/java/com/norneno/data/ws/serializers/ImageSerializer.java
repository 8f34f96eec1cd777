/*
 * Gson adapter that turns either image shape into an Image with all three URLs filled, or into
 * null when no URL can be found. Every URL read goes through blankToNull, so whitespace-only text
 * counts as absent and kept values are trimmed.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.Image;

import java.lang.reflect.Type;

/**
 * An Image is either one URL (used for every crop) or {"original": url, "landscape": url,
 * "portrait": url}; "original_image" is read for "original" too. A missing crop takes the original,
 * a missing original the first crop given. Written back as the object.
 */
public class ImageSerializer implements JsonSerializer<Image>, JsonDeserializer<Image> {

    @Override
    public Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            // Whitespace-only text gives null instead of an Image with blank URLs.
            String url = blankToNull(json.getAsString());
            return url == null ? null : new Image(url, url, url);
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Not an image: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        String original = text(object, "original");
        // "original" takes precedence; "original_image" is looked at only when original is
        // missing, blank or not a primitive.
        if (original == null) original = text(object, "original_image");
        String landscape = text(object, "landscape");
        String portrait = text(object, "portrait");
        // Fallback order is landscape, then portrait: {"portrait": "p.jpg"} gives original,
        // landscape and portrait all "p.jpg".
        if (original == null) original = landscape != null ? landscape : portrait;
        // An object with no usable URL yields null, which a caller cannot tell apart from JSON
        // null.
        if (original == null) {
            return null;
        }
        return new Image(original, landscape != null ? landscape : original, portrait != null ? portrait : original);
    }

    @Override
    public JsonElement serialize(Image src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Written under "original", the key read first, so a round trip through this adapter keeps
        // the URL even though "original_image" is never written.
        object.addProperty("original", src.getOriginalImage());
        object.addProperty("landscape", src.getLandscape());
        object.addProperty("portrait", src.getPortrait());
        return object;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Objects, arrays and JSON null count as missing here.
        return value != null && value.isJsonPrimitive() ? blankToNull(value.getAsString()) : null;
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
