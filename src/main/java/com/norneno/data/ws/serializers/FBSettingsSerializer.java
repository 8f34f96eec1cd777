/*
 * Gson adapter that reads Facebook settings from any of three JSON shapes into FBSettings(enabled,
 * appId) and writes them back as one object. JSON null gives a disabled setting with no id rather
 * than null, so a caller receives an object whenever deserialize returns; arrays throw.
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
import com.norneno.data.dto.settings.FBSettings;

import java.lang.reflect.Type;

/**
 * Facebook settings come as {"enabled": true, "app_id": "…"} ("enable" and "id" are read too), as
 * a bare true/false, or as the app id alone (on when not empty). Written back as the object.
 */
public class FBSettingsSerializer implements JsonSerializer<FBSettings>, JsonDeserializer<FBSettings> {

    @Override
    public FBSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return new FBSettings(false, null);
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return new FBSettings(primitive.getAsBoolean(), null);
            }
            // Any primitive that is not a boolean is read as the app id: 12345 gives enabled with
            // id "12345", while "  " trims to empty and gives disabled with no id.
            String appId = primitive.getAsString().trim();
            return new FBSettings(!appId.isEmpty(), appId.isEmpty() ? null : appId);
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Not Facebook settings: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        // "app_id" wins whenever that key is present, even if its value is blank or not a
        // primitive, because text() chooses the key by presence before looking at the value.
        String appId = text(object, "app_id", "id");
        // Same choice by presence for the flag: an "enabled" key hides "enable" even when its
        // value is null.
        JsonElement enabled = object.has("enabled") ? object.get("enabled") : object.get("enable");
        boolean isEnabled;
        if (enabled != null && enabled.isJsonPrimitive()) {
            JsonPrimitive flag = enabled.getAsJsonPrimitive();
            // A number is on when not zero, so 2 gives true and 0 gives false; text is on only for
            // "true" in any letter case, so "1" or "yes" gives false.
            isEnabled = flag.isBoolean() ? flag.getAsBoolean()
                    : flag.isNumber() ? flag.getAsInt() != 0
                    : Boolean.parseBoolean(flag.getAsString().trim());
        } else {
            // With no usable flag (missing, JSON null, object or array) the setting is on exactly
            // when a non-blank app id was found.
            isEnabled = appId != null;
        }
        return new FBSettings(isEnabled, appId);
    }

    @Override
    public JsonElement serialize(FBSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("enabled", src.getEnabled());
        object.addProperty("app_id", src.getAppId());
        return object;
    }

    /**
     * Trims the value and turns blank text into null, so "app_id": "  " counts as no id.
     */
    private static String text(JsonObject object, String key, String otherKey) {
        JsonElement value = object.has(key) ? object.get(key) : object.get(otherKey);
        if (value == null || !value.isJsonPrimitive()) return null;
        String text = value.getAsString().trim();
        return text.isEmpty() ? null : text;
    }
}
