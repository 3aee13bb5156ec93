package com.netease.pushclient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;

/**
 * Stand-in for the maker's push client receiver (com.netease.pushclient.PushClientReceiver): the
 * app's subclass, declared in the manifest, receives the client's broadcasts. A new token is kept
 * and handed to onGetNewToken; a message becomes a NotifyMessage for onReceiveNotifyMessage, unless
 * repeat protection drops it as the same message within the interval.
 */
public abstract class PushClientReceiver extends BroadcastReceiver {
    private boolean forceShowMsgOnFront;

    public abstract void onGetNewToken(Context context, String token);

    public abstract void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage);

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PushManager.prefs(context);
        if (PushConstants.ACTION_NEW_TOKEN.equals(intent.getAction())) {
            String token = intent.getStringExtra("token");
            prefs.edit().putString("token", token).apply();
            onGetNewToken(context, token);
        } else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            NotifyMessage msg = NotifyMessage.getFrom(intent);
            if (msg == null) {
                return;
            }
            String key = msg.getTitle() + "\n" + msg.getMsg();
            long now = System.currentTimeMillis();
            boolean repeat = prefs.getBoolean("repeat_protect", false) && key.equals(prefs.getString("last_msg", null))
                    && now - prefs.getLong("last_time", 0) < prefs.getInt("repeat_interval", 60) * 1000L;
            prefs.edit().putString("last_msg", key).putLong("last_time", now).apply();
            if (!repeat) {
                onReceiveNotifyMessage(context, msg);
            }
        }
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    /** Messages show while the app is in the background, or always when forced. */
    public boolean canMsgShow(Context context) {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(me);
        return forceShowMsgOnFront || me.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
