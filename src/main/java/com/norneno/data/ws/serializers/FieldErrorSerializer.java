/*
 * Gson adapter that reduces the server's several field-error shapes to FieldError(field, message),
 * where either part may be null. messageOf flattens any message value to one string and is used
 * for every shape, so arrays of messages come out as a single multi-line text. Objects that fit no
 * shape throw.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.FieldError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A field error is {"field": "phone", "message": "…"} ("name"/"error" are read for them too), a
 * one-entry object {"phone": "…"} or {"phone": ["…", "…"]} (messages joined by line breaks), or a
 * message alone. Written back as {"field", "message"}.
 */
public class FieldErrorSerializer implements JsonSerializer<FieldError>, JsonDeserializer<FieldError> {

    @Override
    public FieldError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // A bare string or array has no field: ["Too short", "Required"] gives field null and
        // message "Too short\nRequired".
        if (json.isJsonPrimitive() || json.isJsonArray()) {
            return new FieldError(null, messageOf(json));
        }
        JsonObject object = json.getAsJsonObject();
        boolean named = object.has("field") || object.has("name");
        boolean described = object.has("message") || object.has("error");
        // Either key alone is enough: {"message": "x"} gives field null and {"field": "phone"}
        // gives message null. These keys are checked before the one-entry form, so {"name": "x"}
        // is read as field "x", not as a field called "name".
        if (named || described) {
            JsonElement field = object.has("field") ? object.get("field") : object.get("name");
            JsonElement message = object.has("message") ? object.get("message") : object.get("error");
            // A field value that is not a primitive, such as an object, becomes null instead of
            // failing the parse.
            return new FieldError(field != null && field.isJsonPrimitive() ? field.getAsString() : null, messageOf(message));
        }
        // Reached only by objects with none of the four keys; exactly one entry becomes field and
        // message, while an empty object or two entries fall through to the exception.
        if (object.size() == 1) {
            Map.Entry<String, JsonElement> entry = object.entrySet().iterator().next();
            return new FieldError(entry.getKey(), messageOf(entry.getValue()));
        }
        throw new JsonParseException("Not a field error: " + json);
    }

    @Override
    public JsonElement serialize(FieldError src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("field", src.getField());
        object.addProperty("message", src.getMessage());
        return object;
    }

    /**
     * Recursive, so nested arrays are flattened and null or empty entries dropped; ["", null]
     * gives "" from the empty join, not null. Any object is kept as its JSON text.
     */
    private static String messageOf(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        if (json.isJsonArray()) {
            List<String> messages = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                String message = messageOf(element);
                if (message != null && !message.isEmpty()) messages.add(message);
            }
            return String.join("\n", messages);
        }
        return json.toString();
    }
}
