/*
 * Bridges the native engine and the push SDK. The constructor registers the native class, and
 * initialize stores the static instance and sets up permission tips. initAndroidPush reads that
 * instance, so it must come after initialize; its init callback reports the device token to native
 * code through NativeOnRegistered. Notification taps, whether seen at launch or in onNewIntent,
 * are turned into JSON, cached in NotifyMsg and passed to NativeOnPushNotification. The rest of
 * the class forwards settings and local-alarm calls to PushManager and NativePushManager.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Push {
    private static final String TAG = "Messiah Push";
    /**
     * Cached device token, shared with PushReceiver.onGetNewToken and the init callback; it stays
     * null until one of them or getPushDevId stores a non-null token.
     */
    public static String DevId;
    /**
     * JSON of the last tapped notification; it is kept after being pushed to native so that
     * getNotification can return it again later.
     */
    public static String NotifyMsg;
    private static HashMap<String, Integer> WeekConstant;
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Set only by initialize; initAndroidPush and checkNotifySetting dereference it, so they need
     * initialize to have run first.
     */
    public static Push instance;

    /**
     * Only logs when no instance exists and can return null, so callers must check the result.
     */
    public static Push getInstance() {
        Log.d(TAG, "getSocial");

        if (instance == null) {
            Log.d(TAG, "instance is null");
        }

        return instance;
    }

    public static native void NativeRegisterClass();

    /**
     * success is false only from onInitFailed; deviceid is "" whenever no token is available,
     * never null.
     */
    public static native void NativeOnRegistered(boolean success, String deviceid);
    public static native void NativeOnPushNotification(String msg);

    public Activity m_activity;

    /**
     * Registers the native side first, so the native callbacks used later have a target once this
     * object exists.
     */
    public Push (Activity activity) {
        m_activity = activity;
        NativeRegisterClass();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Must run before initAndroidPush, since that method reads instance.m_activity.
     */
    public void initialize() {
        Log.d(TAG, "init");
        instance = this;
        requestNotificationPermission(m_activity);
    }

    /**
     * Android 13 及以上：关闭默认弹窗并设置通知权限提示文案
     */
    public static boolean requestNotificationPermission(Activity activity) {
        // Runs only on API 33 and up: it turns on the SDK's permission tips, turns off the push
        // SDK's default dialog and supplies the tip texts. It returns true on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
            PushManager.setIsShowDefualtDialog(false);
            Resources res = activity.getResources();
            // Builds by hand a three-key object, {"permissionTips": "…","goToPermissionTips":
            // "…","refuseTips": "…"}, with the string resources inserted as they are.
            String permissionTip = "{";
            permissionTip = permissionTip + "\"permissionTips\": \""+ res.getString(R.string.push_permission_request) +"\",";
            permissionTip = permissionTip + "\"goToPermissionTips\": \""+ res.getString(R.string.push_permission_goto) +"\",";
            permissionTip = permissionTip + "\"refuseTips\": \""+ res.getString(R.string.push_permission_refused) +"\"";
            permissionTip = permissionTip + "}";
            PushManager.setPermissionTips(permissionTip);
        }
        return true;
    }

    /**
     * 跳转到 通知权限管理页面
     */
    public static void enableNotification(Activity activity) {
        // Tries the per-app notification settings screen first. The package and uid extras are set
        // under two naming schemes, so whichever keys the settings screen reads are present.
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            localIntent.putExtra("app_package", activity.getPackageName());
            localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);

            activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(localIntent);
        }
    }

    /**
     * Forwards the tap only when NotifyMessage.getFrom yields a message. The auto-click report
     * still runs either way, and its errors are logged and swallowed so intent handling goes on.
     */
    public void onNewIntent(Intent intent) {
        NotifyMessage msg = NotifyMessage.getFrom(intent);
        if (msg != null){
            onPushNotification(msg);
        }
        try {
            Log.i(TAG, "autoclick...start");
            PushManager.autoClickReport(m_activity, intent);
        } catch (Exception e) {
            Log.e(TAG, "autoclickerror");
        }
    }

    /**
     * Returns the cached token if there is one; otherwise it asks PushManager and caches only a
     * non-null answer. It returns "" rather than null, so the native side always gets a string.
     */
    public static String getPushDevId() {
        Log.d(TAG, "getPushDevId");
        if (DevId != null) {
            return DevId;
        }

        String devid = PushManager.getToken();
        if (devid != null) {
            DevId = devid;
            return devid;
        }

        return "";
    }

    /**
     * A failure of the open report is only logged and does not stop forwarding. If building the
     * JSON throws, the method returns with NotifyMsg unchanged and native code is not called.
     */
    private void onPushNotification(NotifyMessage msg) {
        Log.d(TAG, "getmsg:" + msg);
        Log.d(TAG, "new intent title: " + msg.getTitle());
        Log.d(TAG, "msg: " + msg.getMsg());
        Log.d(TAG, "passjsonstring:" + msg.getPassJsonString());
        Log.d(TAG, "reqid: " + msg.getReqid());
        Log.d(TAG, "ext: " + msg.getExt());

        //上报通知点击
        try {
            PushManager.reportNotificationOpened(m_activity, msg.getReqid());
        } catch (Exception e) {
            Log.e(TAG, "e: " + e);
        }

        JSONObject json = new JSONObject();
        try {
            json.put ("title", msg.getTitle());
            json.put ("msg", msg.getMsg());
            json.put ("passjsonstring", msg.getPassJsonString());
            json.put ("reqid", msg.getReqid());
            json.put ("ext", msg.getExt());
        } catch (JSONException e) {
            Log.e(TAG, "e: " + e);
            return;
        }

        NotifyMsg = json.toString();
        NativeOnPushNotification(NotifyMsg);
    }

    /**
     * For native polling: it returns "" until the first tap is handled, and the same JSON each
     * time after that, because NotifyMsg is never cleared.
     */
    public static String getNotification() {
        Log.d(TAG, "getNotification");
        if (NotifyMsg == null) {
            return "";
        } else {
            return NotifyMsg;
        }
    }

    /**
     * Needs initialize to have run first. After starting init, it separately handles a
     * notification that launched the activity, reading the activity's current intent whatever the
     * callback's outcome.
     */
    public static void initAndroidPush() {
        Log.i(TAG, "initAndroidPush");

        PushManager.init(instance.m_activity, new PushManager.PushManagerCallback() {
            @Override
            public void onInitSuccess() {
                // Sets sound and vibrate on and repeat protection off as defaults; the enable*
                // methods below can change them later. A null token still reports success with "",
                // and the notification channel is created only when a token exists.
                Log.i(TAG, "onInitSuccess");
                PushManager.startService();
                PushManager.enableSound(true);
                PushManager.enableVibrate(true);
                PushManager.enableRepeatProtect(false);
                String devid = PushManager.getToken();

                if (devid != null) {
                    DevId = devid;
                    Log.d(TAG, "devId=" + devid);
                    NativeOnRegistered(true, devid);
                    PushReceiver.initReceiveChannel(Push.instance.m_activity);
                } else {
                    Log.d(TAG, "devId=null");
                    NativeOnRegistered(true, "");
                }
            }

            @Override
            public void onInitFailed(String exception) {
                Log.e(TAG,"onInitFailed:" + exception);
                NativeOnRegistered(false, "");
            }
        });

        // Covers a cold start from a notification tap, which reaches the activity's launch intent
        // and never reaches onNewIntent.
        NotifyMessage msg = NotifyMessage.getFrom(instance.m_activity);
        if (msg != null){
            instance.onPushNotification(msg);
        }

        try {
            Log.i(TAG, "autoclick...start");
            PushManager.autoClickReport(instance.m_activity, instance.m_activity.getIntent());
        } catch (Exception e) {
            Log.e(TAG, "autoclickerror");
        }
    }

    public static String getSdkVersion() {
        Log.d(TAG, "getSdkVersion");
        return PushManager.getSdkVersion();
    }

    public static void bindAccount(String alias, boolean isCreate, boolean autoReport) {
        PushManager.bindAccount(alias,isCreate,autoReport);
    }

    public void realInitPushManager() {
    }

    public static void enableSound(boolean enable) {
        Log.d(TAG, "enableSound");
        PushManager.enableSound(enable);
    }

    public static void enableVibrate(boolean enable) {
        Log.d(TAG, "enableVibrate");
        PushManager.enableVibrate(enable);
    }

    public static void enableRepeatProtect(boolean enable) {
        Log.d(TAG, "enableRepeatProtect");
        PushManager.enableRepeatProtect(enable);
    }

    public static void setRepeatProtectInterval(int interval) {
        Log.d(TAG, "setRepeatProtectInterval");
        PushManager.setRepeatProtectInterval(interval);
    }

    /**
     * On API 24 and up it asks the system NotificationManager through instance's activity; older
     * devices fall back to PushManager's own check.
     */
    public static boolean checkNotifySetting() {
        Log.d(TAG, "checkNotifySetting");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ((NotificationManager) instance.m_activity.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        } else {
            return PushManager.checkNotifySetting();
        }
    }

    public static void goToNotificationSetting() {
        Log.d(TAG, "goToNotificationSetting");
        PushManager.goToNotificationSetting();
    }

    /**
     * From here down, local-alarm calls pass unchanged to NativePushManager, keyed by the id
     * string, and return its boolean results.
     */
    public static boolean newAlarm(String id, String title, String text, String ext) {
        return NativePushManager.newAlarm(id, title, text, ext);
    }

    public static boolean setAlarmTime(String id, int hour, int minute, int second, String timeZone) {
        return NativePushManager.setAlarmTime(id, hour, minute, second, timeZone);
    }

    public static boolean setWeekRepeat(String id, int mask) {
        return NativePushManager.setWeekRepeat(id, mask);
    }

    public static boolean setMonthRepeat(String id, int mask) {
        return NativePushManager.setMonthRepeat(id, mask);
    }

    public static boolean setMonthRepeatBackwards(String id, int mask) {
        return NativePushManager.setMonthRepeatBackwards(id, mask);
    }

    public static boolean setOnce(String id, int year, int month, int day) {
        return NativePushManager.setOnce(id, year, month, day);
    }

    public static boolean setOnceLater(String id, int seconds) {
        return NativePushManager.setOnceLater(id, seconds);
    }

    public static boolean startAlarm(String id) {
        return NativePushManager.startAlarm(id);
    }

    public static boolean stopPush(String id) {
        return NativePushManager.stopPush(id);
    }

    public static boolean removeAlarm(String id) {
        return NativePushManager.removeAlarm(id);
    }

    public static boolean removeAllAlarms() {
        return NativePushManager.removeAllAlarms();
    }

    /**
     * Builds the map on first use. Each weekday is one bit, from MONDAY=1 up to SUNDAY=64, and the
     * groups are sums: WORKDAY 31=1+2+4+8+16, WEEKEND 96=32+64, EVERYDAY 127=all seven. Lookup is
     * case-sensitive, and an unknown name returns -1.
     */
    public static int getWeekConstant(String name) {
        if (WeekConstant == null) {
            WeekConstant = new HashMap<>();
            WeekConstant.put("MONDAY", 1);
            WeekConstant.put("TUESDAY", 2);
            WeekConstant.put("WEDNESDAY", 4);
            WeekConstant.put("THURSDAY", 8);
            WeekConstant.put("FRIDAY", 16);
            WeekConstant.put("SATURDAY", 32);
            WeekConstant.put("SUNDAY", 64);
            WeekConstant.put("WORKDAY", 31);
            WeekConstant.put("WEEKEND", 96);
            WeekConstant.put("EVERYDAY", 127);
        }
        return WeekConstant.containsKey(name) ? WeekConstant.get(name) : -1;
    }

    /**
     * Both month helpers only forward to PushConstants and add no range checks.
     */
    public static int getMonthDay(int day) {
        return PushConstants.MONTH_DAY(day);
    }

    public static int getMonthDayRange(int from, int to) {
        return PushConstants.MONTH_DAY_RANGE(from, to);
    }
}
