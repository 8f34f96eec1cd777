package com.norneno.data.ws.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.about.AboutWorkTime;
import com.norneno.data.dto.delivery.TimePeriod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * AboutWorkTime is a week of office hours: an array of seven windows, Monday first, each
 * "HH:mm-HH:mm" or "" for a day off. An object keyed by day ("1" … "7" or "monday" … "sunday") is
 * read as well. Written back as the array.
 */
public class AboutWorkTimeWeekSerializer implements JsonSerializer<AboutWorkTime>, JsonDeserializer<AboutWorkTime> {

    @Override
    public AboutWorkTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<TimePeriod> days = new ArrayList<>();
        // weekOf always yields seven entries, so the week has seven days even for null or a short
        // array. parse turns each missing day into TimePeriod.empty().
        for (JsonElement day : WorkTimeWeekSerializer.weekOf(json)) {
            days.add(TimePeriodSerializer.parse(day));
        }
        return new AboutWorkTime(days);
    }

    @Override
    public JsonElement serialize(AboutWorkTime src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray week = new JsonArray();
        // Days off are written too, as their window text, so each day keeps its position in the
        // array and Monday stays first.
        for (TimePeriod day : src.getDays()) {
            week.add(day.toWindow());
        }
        return week;
    }
}
