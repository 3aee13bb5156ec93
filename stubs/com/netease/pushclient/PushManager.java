/*
 * Keeps all push-client state on the device: init posts its work to the main thread, so the
 * callback arrives after init returns, and the server-facing calls below only log or store.
 */
package com.netease.pushclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.netease.push.utils.PushConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the maker's push client (com.netease.pushclient.PushManager). It does the client's
 * work on the device: init needs a network, makes and keeps the device token (handed to the app's
 * PushClientReceiver as a new token), asks with the given tips to turn notifications on when they
 * are off, and keeps the switches it is given (SharedPreferences "ngpush"). Only the remote push
 * server is absent: its deliveries arrive as PushConstants broadcasts, and reports go nowhere.
 */
public class PushManager {
    private static final String TAG = "NGPush_PushManager";
    private static final String SDK_VERSION = "1.0.0-standin";
    static Context context;
    private static boolean showDefaultDialog = true;
    private static String permissionTips;

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String exception);
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
    }

    public static void init(final Context ctx, final PushManagerCallback callback) {
        context = ctx.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (net == null || !net.isConnected()) {
                callback.onInitFailed("no network");
                return;
            }
            if (getToken() == null) {
                // The token is made here as a random UUID with its dashes removed, 32 hex
                // characters.
                String token = UUID.randomUUID().toString().replace("-", "");
                prefs(context).edit().putString("token", token).apply();
                context.sendBroadcast(new Intent(PushConstants.ACTION_NEW_TOKEN).setPackage(context.getPackageName()).putExtra("token", token));
            }
            if (ctx instanceof Activity && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                askToEnableNotifications((Activity) ctx);
            }
            callback.onInitSuccess();
        });
    }

    private static void askToEnableNotifications(Activity activity) {
        String text = "Enable notifications for this app in Settings.";
        if (permissionTips != null) {
            try {
                text = new JSONObject(permissionTips).getString("goToPermissionTips");
            } catch (JSONException e) {
                Log.e(TAG, "permission tips: " + e);
            }
        } else if (!showDefaultDialog) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> goToNotificationSetting())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void setIsShowDefualtDialog(boolean show) {
        showDefaultDialog = show;
    }

    public static void setPermissionTips(String json) {
        permissionTips = json;
    }

    /** Null until init has made a token. */
    public static String getToken() {
        return context == null ? null : prefs(context).getString("token", null);
    }

    public static void startService() {
        Log.i(TAG, "startService: no remote push server here");
    }

    public static void enableSound(boolean enable) {
        setSwitch("sound", enable);
    }

    public static void enableVibrate(boolean enable) {
        setSwitch("vibrate", enable);
    }

    public static void enableRepeatProtect(boolean enable) {
        setSwitch("repeat_protect", enable);
    }

    public static void setRepeatProtectInterval(int seconds) {
        if (context != null) {
            prefs(context).edit().putInt("repeat_interval", seconds).apply();
        }
    }

    private static void setSwitch(String name, boolean on) {
        if (context != null) {
            prefs(context).edit().putBoolean(name, on).apply();
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Only the alias is kept; isCreate and autoReport are ignored and nothing is reported
     * anywhere.
     */
    public static void bindAccount(String alias, boolean isCreate, boolean autoReport) {
        if (context != null) {
            prefs(context).edit().putString("alias", alias).apply();
        }
    }

    public static void reportNotificationOpened(Context ctx, String reqid) {
        Log.i(TAG, "notification opened " + reqid + ": no remote push server to report to");
    }

    public static void autoClickReport(Context ctx, Intent intent) {
        Log.i(TAG, "autoClickReport: no remote push server to report to");
    }

    public static boolean checkNotifySetting() {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void goToNotificationSetting() {
        if (context == null) {
            Log.e(TAG, "goToNotificationSetting before init");
            return;
        }
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
