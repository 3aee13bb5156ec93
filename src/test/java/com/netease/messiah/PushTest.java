/*
 * Robolectric tests that drive the push module through a launched MessiahNativeActivity and check
 * three outputs: the recorded Engine.calls, the shadow notification manager and the shadow alarm
 * manager. start() clears the static push state before each test, so no token, pending payload or
 * channel flag carries over between tests. deliver() imitates a server push by sending the
 * client's message broadcast, and tapIntent() recovers the intent a tap on a notification would
 * send. dueIn(), assertDueAt() and alarmAt() build local alarms and measure when they are
 * scheduled. Broadcasts, registration and alarms only show their effects after ChannelTest.idle()
 * or the main looper has run.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.utils.PushConstants;

import engine.Engine;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Kept so tests can hand new intents to the running activity, as a notification tap would.
     */
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;
    private NotificationManager nm;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // These statics outlive a test, so they are reset before the activity launches and can
        // start from them.
        Engine.calls.clear();
        Push.DevId = null;
        Push.NotifyMsg = null;
        PushReceiver.channelInited = false;
        controller = ChannelTest.launch();
        activity = controller.get();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(nm);
    }

    /**
     * Runs the queued work after init, so the registration result is in Engine.calls before any
     * assertion reads it.
     */
    private void initPush() {
        Push.initAndroidPush();
        ChannelTest.idle();
    }

    /** What the push server's delivery causes on the device: the client's message broadcast. */
    private void deliver(String title, String msg, String reqid, int notifyId) {
        // setPackage keeps the broadcast inside the app, and the extras use the keys the receiver
        // reads for its payload.
        activity.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(activity.getPackageName())
                .putExtra("title", title).putExtra("msg", msg).putExtra("ext", "e").putExtra("reqid", reqid)
                .putExtra("notify_id", notifyId));
        ChannelTest.idle();
    }

    private Intent tapIntent(Notification n) {
        // contentIntent is a PendingIntent; its shadow gives back the wrapped Intent, so a test
        // can inspect or replay the tap.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void initRegistersTheDeviceTokenWithTheEngine() {
        initPush();
        String token = Push.getPushDevId();
        assertFalse(token.isEmpty());
        // The engine callback has the form "Push.NativeOnRegistered <success> <token>".
        assertTrue(Engine.calls.contains("Push.NativeOnRegistered true " + token));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(PushReceiver.PRIMARY_CHANNEL_ID).getImportance());
        assertFalse(Push.getSdkVersion().isEmpty());
        Push.bindAccount("player1", true, false);
        assertEquals("player1", activity.getSharedPreferences("ngpush", 0).getString("alias", null));

        Engine.calls.clear();
        // A null active network makes the device look offline, so the second init reports failure
        // with an empty token.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        initPush();
        assertTrue(Engine.calls.contains("Push.NativeOnRegistered false "));
    }

    @Test
    public void pushBroadcastPostsANotificationCarryingItsOwnPayload() {
        // Two deliveries with different ids check that the second notification does not overwrite
        // the first one's payload: tap 5 keeps r1 and tap 6 keeps r2.
        deliver("T", "M", "r1", 5);
        deliver("T2", "M2", "r2", 6);
        Notification first = notifications.getNotification(5);
        assertEquals("T", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PushReceiver.PRIMARY_CHANNEL_ID, first.getChannelId());
        assertEquals(R.drawable.notify_small_icon, first.getSmallIcon().getResId());
        assertNotNull(first.getLargeIcon());
        assertEquals("M", first.publicVersion.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.resource://" + activity.getPackageName() + "/raw/notify1",
                nm.getNotificationChannel(PushReceiver.PRIMARY_CHANNEL_ID).getSound().toString());
        assertEquals("notify1", activity.getResources().getResourceEntryName(R.raw.notify1));
        Intent tap = tapIntent(first);
        assertEquals(MessiahNativeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("r1", tap.getStringExtra("reqid"));
        assertEquals("e", tap.getStringExtra("ext"));
        assertEquals("r2", tapIntent(notifications.getNotification(6)).getStringExtra("reqid"));

        // A message with an empty title and text posts nothing, so the count stays at the two
        // earlier notifications.
        deliver("", "", "r3", 7);
        assertEquals(2, notifications.size());

        // A new-token broadcast replaces the stored device id without another init.
        activity.sendBroadcast(new Intent(PushConstants.ACTION_NEW_TOKEN).setPackage(activity.getPackageName()).putExtra("token", "tok2"));
        ChannelTest.idle();
        assertEquals("tok2", Push.DevId);
    }

    @Test
    public void tappedNotificationHandsItsPayloadToTheEngine() throws Exception {
        deliver("T", "M", "r1", 5);
        // Replaying the saved tap intent into the activity is how the payload reaches
        // Push.getNotification().
        controller.newIntent(tapIntent(notifications.getNotification(5)));
        JSONObject json = new JSONObject(Push.getNotification());
        assertEquals("T", json.getString("title"));
        assertEquals("M", json.getString("msg"));
        assertEquals("r1", json.getString("reqid"));
        assertEquals("e", json.getString("ext"));
        // The engine receives the same JSON string that getNotification() returns.
        assertTrue(Engine.calls.contains("Push.NativeOnPushNotification " + Push.getNotification()));

        Engine.calls.clear();
        // An intent with no push payload must not cause any Push callback.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(Engine.calls.stream().anyMatch(call -> call.startsWith("Push.")));
    }

    @Test
    public void notificationsOffAreAskedForWithTheGameTipsAndOpenTheSettings() {
        // Precondition: the tips dialog only appears when this SDK property is 1.
        assertEquals(1, SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0));
        notifications.setNotificationsEnabled(false);
        initPush();
        assertFalse(Push.checkNotifySetting());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.push_permission_goto), shadowOf(tip).getMessage().toString());
        // The positive button of the tip opens the system settings page for this app's
        // notifications.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChannelTest.idle();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        Push.goToNotificationSetting();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        // enableNotification starts its settings activity from the given activity rather than the
        // application, and it names the package under the literal "app_package" extra.
        Push.enableNotification(activity);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.getAction());
        assertEquals(activity.getPackageName(), app.getStringExtra("app_package"));
    }

    @Test
    public void switchesReachTheClient() {
        initPush();
        // With protection on and a 60 s interval, the second identical delivery arrives within the
        // interval and is dropped, so only one notification exists. After protection is turned
        // off, the same message posts again and the count becomes 2.
        Push.enableRepeatProtect(true);
        Push.setRepeatProtectInterval(60);
        deliver("T", "M", "r1", 0);
        deliver("T", "M", "r1", 0);
        assertEquals(1, notifications.size());
        Push.enableRepeatProtect(false);
        deliver("T", "M", "r1", 0);
        assertEquals(2, notifications.size());

        Push.enableSound(false);
        Push.enableVibrate(true);
        // Auto-schedule lets the shadow alarm manager fire alarms as the looper clock advances.
        ShadowAlarmManager.setAutoSchedule(true);
        Push.newAlarm("s", "T", "M", "");
        Push.setOnceLater("s", 1);
        Push.startAlarm("s");
        // Advancing 2 s passes the 1 s delay, so the alarm notification is posted under tag "s"
        // with id 0. Its channel reflects the earlier switches: no sound, with vibration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NotificationChannel channel = nm.getNotificationChannel(notifications.getNotification("s", 0).getChannelId());
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    private long dueIn(String id) {
        // Finds the scheduled alarm whose PendingIntent carries the given "id" extra and returns
        // the milliseconds until it fires. It returns -1 when no alarm is scheduled for that id.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("id"))) {
                return a.triggerAtTime - android.os.SystemClock.elapsedRealtime();
            }
        }
        return -1;
    }

    private void assertDueAt(Calendar when, String id) {
        // A 3000 ms tolerance covers the time that passes between building the expected Calendar
        // and scheduling the alarm.
        assertEquals(when.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(), dueIn(id), 3000);
    }

    private boolean alarmAt(String id, Calendar at) {
        // The alarm's title is its own id, and the time uses the hour and minute of at with 0
        // seconds. The && chain means setAlarmTime runs only if newAlarm succeeded.
        return Push.newAlarm(id, id, "M", "") && Push.setAlarmTime(id, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, "");
    }

    @Test
    public void localAlarmsFireWhenDueAndCancel() {
        initPush();
        ShadowAlarmManager.setAutoSchedule(true);
        assertTrue(Push.newAlarm("later", "T", "M", "e"));
        assertTrue(Push.setOnceLater("later", 60));
        assertTrue(Push.startAlarm("later"));
        // at is now plus two minutes, cut down to the whole minute, so it lies 60 to 120 s ahead.
        // For example, 10:00:30 becomes 10:02:00, which is 90 s away.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertTrue(alarmAt("daily", at) && Push.setWeekRepeat("daily", Push.getWeekConstant("EVERYDAY")) && Push.startAlarm("daily"));
        Calendar tomorrow = (Calendar) at.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The monthly repeat is on tomorrow's day of the month, so the next firing is tomorrow at
        // the same time.
        assertTrue(alarmAt("month", at) && Push.setMonthRepeat("month", Push.getMonthDay(tomorrow.get(Calendar.DAY_OF_MONTH))) && Push.startAlarm("month"));
        assertDueAt(tomorrow, "month");
        // The range 1 to 31 includes today, so this alarm is due today at at.
        assertTrue(alarmAt("range", at) && Push.setMonthRepeat("range", Push.getMonthDayRange(1, 31)) && Push.startAlarm("range"));
        assertDueAt(at, "range");
        Calendar last = (Calendar) at.clone();
        // Counting backwards from the end of the month, day 1 is the month's last day; in a 30-day
        // month the alarm is due on the 30th.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertTrue(alarmAt("last", at) && Push.setMonthRepeatBackwards("last", Push.getMonthDay(1)) && Push.startAlarm("last"));
        assertDueAt(last, "last");
        // setOnce takes a 1-based month, while Calendar.MONTH is 0-based, hence the +1.
        assertTrue(alarmAt("once", at) && Push.setOnce("once", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH)) && Push.startAlarm("once"));
        assertDueAt(tomorrow, "once");

        // After 59 s the 60 s alarm must not have fired yet. Two more seconds take the clock to 61
        // s, past its due time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(notifications.getNotification("later", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("T", notifications.getNotification("later", 0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("e", tapIntent(notifications.getNotification("later", 0)).getStringExtra("ext"));
        // Two more minutes pass at, so the daily alarm fires and is rescheduled more than 23 hours
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("M", notifications.getNotification("daily", 0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(dueIn("daily") > Duration.ofHours(23).toMillis());

        // stopPush cancels the scheduled alarm, and -1 confirms nothing remains for "month".
        assertTrue(Push.stopPush("month"));
        assertEquals(-1, dueIn("month"));
        assertTrue(Push.removeAlarm("once"));
        // A removed alarm cannot be started again, and an unknown id is rejected.
        assertFalse(Push.startAlarm("once"));
        assertFalse(Push.setOnceLater("nope", 1));
        assertTrue(Push.removeAllAlarms());
        assertEquals(-1, dueIn("daily"));
        // "month" was only stopped earlier, but removeAllAlarms deleted it, so starting it now
        // fails.
        assertFalse(Push.startAlarm("month"));
    }
}
