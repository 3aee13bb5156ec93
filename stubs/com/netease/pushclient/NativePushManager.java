package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the maker's push client local alarms (com.netease.pushclient.NativePushManager).
 * Alarms are kept by id (SharedPreferences "ngpush_alarms", one JSON each) and scheduled with
 * Android's AlarmManager; AlarmReceiver posts the alarm's notification when it is due and
 * schedules the next one of a repeating alarm. Needs PushManager.init first. A day matches when it
 * is in the week mask (Monday = 1 .. Sunday = 64), the month-day mask (bit 0 = day 1) or the
 * backwards mask (bit 0 = the month's last day); with no mask set the alarm fires once, at its
 * time of day in the given time zone ("" = the device's), on the setOnce date, or setOnceLater
 * seconds after startAlarm. Unknown ids and alarms with nothing to schedule answer false.
 */
public class NativePushManager {
    static final String ACTION_ALARM = "com.netease.pushclient.ALARM";

    static SharedPreferences alarms(Context c) {
        return c.getSharedPreferences("ngpush_alarms", Context.MODE_PRIVATE);
    }

    static JSONObject get(Context c, String id) {
        String json = c == null || id == null ? null : alarms(c).getString(id, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean set(String id, Object... keysAndValues) {
        JSONObject alarm = get(PushManager.context, id);
        if (alarm == null) {
            return false;
        }
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                alarm.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            return false;
        }
        alarms(PushManager.context).edit().putString(id, alarm.toString()).apply();
        return true;
    }

    public static boolean newAlarm(String id, String title, String text, String ext) {
        if (PushManager.context == null || TextUtils.isEmpty(id)) {
            return false;
        }
        SharedPreferences prefs = PushManager.prefs(PushManager.context);
        int code = prefs.getInt("alarm_code", 0) + 1;
        prefs.edit().putInt("alarm_code", code).apply();
        alarms(PushManager.context).edit().putString(id, "{}").apply();
        return set(id, "title", title, "text", text, "ext", ext, "code", code);
    }

    public static boolean setAlarmTime(String id, int hour, int minute, int second, String timeZone) {
        return set(id, "hour", hour, "minute", minute, "second", second, "tz", timeZone);
    }

    public static boolean setWeekRepeat(String id, int mask) {
        return set(id, "week", mask);
    }

    public static boolean setMonthRepeat(String id, int mask) {
        return set(id, "month", mask);
    }

    public static boolean setMonthRepeatBackwards(String id, int mask) {
        return set(id, "back", mask);
    }

    public static boolean setOnce(String id, int year, int month, int day) {
        return set(id, "year", year, "mon", month, "day", day);
    }

    public static boolean setOnceLater(String id, int seconds) {
        return set(id, "later", seconds);
    }

    public static boolean startAlarm(String id) {
        JSONObject alarm = get(PushManager.context, id);
        long at = alarm == null ? -1 : next(alarm, System.currentTimeMillis());
        if (at < 0) {
            return false;
        }
        schedule(PushManager.context, id, at);
        return true;
    }

    public static boolean stopPush(String id) {
        if (get(PushManager.context, id) == null) {
            return false;
        }
        cancel(PushManager.context, id);
        return true;
    }

    public static boolean removeAlarm(String id) {
        if (!stopPush(id)) {
            return false;
        }
        alarms(PushManager.context).edit().remove(id).apply();
        return true;
    }

    public static boolean removeAllAlarms() {
        if (PushManager.context == null) {
            return false;
        }
        for (String id : alarms(PushManager.context).getAll().keySet()) {
            cancel(PushManager.context, id);
        }
        alarms(PushManager.context).edit().clear().apply();
        return true;
    }

    /** The next time (wall clock, ms) the alarm fires after now, or -1. */
    static long next(JSONObject a, long now) {
        if (a.has("later")) {
            return now + a.optInt("later") * 1000L;
        }
        if (!a.has("hour")) {
            return -1;
        }
        String tz = a.optString("tz");
        Calendar c = Calendar.getInstance(TextUtils.isEmpty(tz) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, a.optInt("hour"));
        c.set(Calendar.MINUTE, a.optInt("minute"));
        c.set(Calendar.SECOND, a.optInt("second"));
        c.set(Calendar.MILLISECOND, 0);
        if (a.has("year")) {
            c.set(a.optInt("year"), a.optInt("mon") - 1, a.optInt("day"));
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
        }
        int week = a.optInt("week"), month = a.optInt("month"), back = a.optInt("back");
        for (int i = 0; i < 366; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            int dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int fromEnd = c.getActualMaximum(Calendar.DAY_OF_MONTH) - day;
            boolean matches = (week | month | back) == 0 || (week >> dayOfWeek & 1) != 0
                    || (month >> (day - 1) & 1) != 0 || (back >> fromEnd & 1) != 0;
            if (matches && c.getTimeInMillis() > now) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }

    static boolean repeats(JSONObject a) {
        return !a.has("later") && !a.has("year") && (a.optInt("week") | a.optInt("month") | a.optInt("back")) != 0;
    }

    /** Counted on the elapsed clock, which keeps running while the device sleeps. */
    static void schedule(Context c, String id, long at) {
        JSONObject alarm = get(c, id);
        try {
            alarms(c).edit().putString(id, alarm.put("at", at).toString()).apply();
        } catch (JSONException e) {
            return;
        }
        ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + at - System.currentTimeMillis(), pending(c, id, alarm));
    }

    private static void cancel(Context c, String id) {
        ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(pending(c, id, get(c, id)));
    }

    /** One per alarm, told apart by the request code newAlarm gave it. */
    private static PendingIntent pending(Context c, String id, JSONObject alarm) {
        Intent intent = new Intent(ACTION_ALARM).setPackage(c.getPackageName()).putExtra("id", id);
        return PendingIntent.getBroadcast(c, alarm.optInt("code"), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
