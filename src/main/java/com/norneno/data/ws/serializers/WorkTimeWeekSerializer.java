/*
 * Reads a week of opening windows in several JSON shapes and writes it as arrays of "HH:mm-HH:mm"
 * texts, one per day. weekOf first normalises the input to exactly WorkTime.DAYS_IN_WEEK raw day
 * entries, Monday first; periodsOf then turns each entry into its list of open windows, dropping
 * days off. weekOf and dayIndex are package-visible, and the office-hours week adapter uses weekOf
 * for the same day lookup.
 */
package com.norneno.data.ws.serializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norneno.data.dto.delivery.TimePeriod;
import com.norneno.data.dto.delivery.WorkTime;
import com.norneno.data.dto.delivery.WorkTimeDay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A WorkTime is a week: an array of seven days, Monday first, each day an array of windows
 * ("HH:mm-HH:mm"); an empty array is a day off. Also read: an object keyed by day ("1" … "7" or
 * "monday" … "sunday"), and a day given as one text with windows separated by "," or ";". Written
 * back as the array form.
 */
public class WorkTimeWeekSerializer implements JsonSerializer<WorkTime>, JsonDeserializer<WorkTime> {

    /**
     * Position gives the day index that dayIndex returns, with Monday at 0.
     */
    static final String[] DAY_NAMES = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    @Override
    public WorkTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // weekOf pads to a full week, so the result has DAYS_IN_WEEK days even for a short array
        // or an object with days missing; such days get an empty list.
        List<JsonElement> week = weekOf(json);
        List<WorkTimeDay> days = new ArrayList<>(WorkTime.DAYS_IN_WEEK);
        for (JsonElement day : week) {
            days.add(new WorkTimeDay(periodsOf(day)));
        }
        return new WorkTime(days);
    }

    @Override
    public JsonElement serialize(WorkTime src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray week = new JsonArray();
        for (WorkTimeDay day : src.getDays()) {
            JsonArray windows = new JsonArray();
            for (TimePeriod period : day.getPeriods()) {
                // Days off are skipped, so a day holding only a day-off period is written as [].
                if (!period.isDayOff()) windows.add(period.toWindow());
            }
            week.add(windows);
        }
        return week;
    }

    /**
     * The seven day entries of a week, Monday first; a missing day is null.
     */
    static List<JsonElement> weekOf(JsonElement json) {
        List<JsonElement> week = new ArrayList<>(WorkTime.DAYS_IN_WEEK);
        // Pre-filled with nulls so set() works by index and any day not given reads as a day off.
        for (int i = 0; i < WorkTime.DAYS_IN_WEEK; i++) week.add(null);
        if (json == null || json.isJsonNull()) {
            return week;
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            // Entries past the week are ignored; a longer array keeps only its first DAYS_IN_WEEK
            // entries.
            for (int i = 0; i < WorkTime.DAYS_IN_WEEK && i < array.size(); i++) {
                week.set(i, array.get(i));
            }
            return week;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // Unknown keys are ignored; when two keys name the same day, such as "1" and "monday",
            // the later one in the object wins, since Gson's JsonObject keeps insertion order.
            for (String key : object.keySet()) {
                int index = dayIndex(key);
                if (index >= 0) week.set(index, object.get(key));
            }
            return week;
        }
        // Bare text or a number is not a week and fails.
        throw new JsonParseException("Not a week: " + json);
    }

    /**
     * 0 for "1", "monday" or "mon" … 6 for "7", "sunday" or "sun"; -1 for any other key.
     */
    static int dayIndex(String key) {
        String name = key.trim().toLowerCase(Locale.US);
        try {
            // Numbers are 1-based: "3" gives 2, while "0" or "8" give -1.
            int number = Integer.parseInt(name);
            return number >= 1 && number <= WorkTime.DAYS_IN_WEEK ? number - 1 : -1;
        } catch (NumberFormatException ignored) {
            // a day name
        }
        for (int i = 0; i < DAY_NAMES.length; i++) {
            // Any prefix of three letters or more matches, so "wed", "wedn" and "Wednesday" give
            // 2; "we" is too short and "mondays" is no prefix, so both give -1.
            if (name.length() >= 3 && DAY_NAMES[i].startsWith(name)) return i;
        }
        return -1;
    }

    private static List<TimePeriod> periodsOf(JsonElement day) {
        List<TimePeriod> periods = new ArrayList<>();
        if (day == null || day.isJsonNull()) {
            return periods;
        }
        if (day.isJsonArray()) {
            for (JsonElement window : day.getAsJsonArray()) {
                addIfOpen(periods, TimePeriodSerializer.parse(window));
            }
        } else if (day.isJsonObject() && day.getAsJsonObject().has("periods")) {
            // A day object is read only through its "periods" member, recursively, so {"periods":
            // ["10:00-14:00"]} reads like the bare array.
            return periodsOf(day.getAsJsonObject().get("periods"));
        } else if (day.isJsonPrimitive()) {
            // One text may hold several windows: "10:00-14:00,15:00-22:00" gives two periods,
            // while "" gives one blank window that addIfOpen drops as a day off.
            for (String window : day.getAsString().split("[,;]")) {
                addIfOpen(periods, new TimePeriod(window));
            }
        } else {
            // Any other shape, such as an object with begin and end, is read as a single window.
            addIfOpen(periods, TimePeriodSerializer.parse(day));
        }
        return periods;
    }

    private static void addIfOpen(List<TimePeriod> periods, TimePeriod period) {
        // Keeps only open windows, so a day off is stored as an empty list, matching what
        // serialize writes.
        if (!period.isDayOff()) periods.add(period);
    }
}
