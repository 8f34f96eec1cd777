/*
 * Gson adapter that maps each accepted shape to SocialNetwork(type, url), falling back to
 * typeFromUrl when the JSON names no network. deserialize returns null whenever no non-blank URL
 * is found, so inside a list such an entry comes through as a null element. Arrays and other
 * non-object shapes throw.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.about.SocialNetwork;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

/**
 * A SocialNetwork is {"type": "instagram", "url": "https://…"}. Also read: "name"/"link" for
 * "type"/"url", a one-entry object {"instagram": "https://…"}, and a bare URL, whose network is
 * taken from its host (instagram.com gives "instagram"). Written back as {"type", "url"}.
 */
public class SocialNetworkSerializer implements JsonSerializer<SocialNetwork>, JsonDeserializer<SocialNetwork> {

    @Override
    public SocialNetwork deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            String url = json.getAsString().trim();
            // The type is whatever typeFromUrl gives, which is null when the text has no parseable
            // host.
            return url.isEmpty() ? null : new SocialNetwork(typeFromUrl(url), url);
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Not a social network: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        // "url" hides "link", and "type" hides "name", whenever that key is present, even with a
        // blank value.
        String url = text(object, "url", "link");
        String type = text(object, "type", "name");
        if (url == null && object.size() == 1) {
            Map.Entry<String, JsonElement> entry = object.entrySet().iterator().next();
            if (entry.getValue().isJsonPrimitive()) {
                type = entry.getKey();
                url = entry.getValue().getAsString().trim();
            }
        }
        // A blank value from the one-entry form ends here as null.
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Only a type taken from the JSON is lower-cased; typeFromUrl already lower-cases the
        // host.
        return new SocialNetwork(type != null ? type.toLowerCase(Locale.US) : typeFromUrl(url), url);
    }

    @Override
    public JsonElement serialize(SocialNetwork src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("type", src.getType());
        object.addProperty("url", src.getUrl());
        return object;
    }

    /**
     * The host's name without "www." and the top-level domain: "https://www.facebook.com/x" gives
     * "facebook", "https://t.me/x" gives "t".
     */
    static String typeFromUrl(String url) {
        try {
            String host = new URI(url.contains("://") ? url : "https://" + url).getHost();
            if (host == null) return null;
            host = host.toLowerCase(Locale.US);
            if (host.startsWith("www.")) host = host.substring(4);
            int dot = host.lastIndexOf('.');
            // A host with no dot, or whose only dot is its first character, is returned whole.
            return dot > 0 ? host.substring(0, dot) : host;
        } catch (Exception e) {
            // A malformed URL leaves the network without a type instead of failing the whole
            // parse.
            return null;
        }
    }

    /**
     * Returns null for a missing, blank or non-primitive value, trimming what it keeps.
     */
    private static String text(JsonObject object, String key, String otherKey) {
        JsonElement value = object.has(key) ? object.get(key) : object.get(otherKey);
        if (value == null || !value.isJsonPrimitive()) return null;
        String text = value.getAsString().trim();
        return text.isEmpty() ? null : text;
    }
}
