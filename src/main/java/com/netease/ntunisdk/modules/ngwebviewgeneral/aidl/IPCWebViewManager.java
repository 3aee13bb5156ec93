/*
 * Messages flow in two directions through Messengers. bindService connects to the service, and a
 * registration message with null JSON goes first. Commands queued by send then follow in order.
 * Every outgoing message carries the game's Messenger as replyTo, which the service keeps in a
 * static field. toGame in the page's process sends back through that field. The game's handler
 * then passes each JSON to the current WebViewCallback on the main thread. Until the connection
 * exists, and again after it drops, send only queues.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of the link to a page in its own process (NgWebviewActivityEx): binds
 * WebViewService there and sends it NgWebView's commands as JSON; messages sent before the
 * binding connects wait for it. The page's calls come back to the host's WebViewCallback.
 */
public class IPCWebViewManager {
    private static final String TAG = "UniSDK IPCWebViewManager";
    /**
     * Commands sent while no service is connected, flushed in send order on the next connection.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Null until connected and again after a disconnect.
     */
    private Messenger service;
    /**
     * Its handler runs on the main looper, so the host's callback is always called on the main
     * thread.
     */
    private final Messenger game = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Looked up per message, so a callback set after binding still receives calls; without
            // one the message is dropped.
            WebViewCallback callback = NgWebView.getInst().getWebViewCallback();
            if (callback != null) {
                callback.onNtExtendFunc(msg.getData().getString("json"));
            }
            return true;
        }
    }));

    public void bindService(Context context) {
        // BIND_AUTO_CREATE starts the service in its process if it is not running.
        context.bindService(new Intent(context, WebViewService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
                // The first message tells the service where the page's calls go.
                deliver(null);
                // Flushed after the registration message, so the service already knows the reply
                // Messenger when the first command arrives.
                for (String json : pending) {
                    deliver(json);
                }
                // Cleared after the flush so a later reconnection does not send them again.
                pending.clear();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // From here send queues again until onServiceConnected runs once more.
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void send(String json) {
        if (service == null) {
            pending.add(json);
        } else {
            deliver(json);
        }
    }

    /**
     * Precondition: service is non-null. replyTo is set on every message so the service learns the
     * game's Messenger even from the null-JSON registration.
     */
    private void deliver(String json) {
        Message msg = Message.obtain();
        msg.replyTo = game;
        Bundle data = new Bundle();
        data.putString("json", json);
        msg.setData(data);
        try {
            // On RemoteException the message is logged and dropped, not queued again.
            service.send(msg);
        } catch (RemoteException e) {
            NgWebviewLog.e(TAG, "send failed: " + e.getMessage());
        }
    }

    /** Runs in the page's process: hands each command to the open page and its calls to the game. */
    public static class WebViewService extends Service {
        /**
         * Static so toGame can reach it without a service instance; the latest replyTo received
         * wins.
         */
        private static Messenger game;
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Recorded before the JSON check so the registration message, whose JSON is null,
                // only updates it.
                game = msg.replyTo;
                String json = msg.getData().getString("json");
                NgWebviewActivity page = NgWebviewActivity.getInstance();
                // A null JSON is the registration message and is neither run nor logged.
                if (json != null && page instanceof NgWebviewActivityEx) {
                    try {
                        ((NgWebviewActivityEx) page).onCommand(json);
                    } catch (JSONException e) {
                        NgWebviewLog.e(TAG, "bad command " + json + ": " + e.getMessage());
                    }
                } else if (json != null) {
                    NgWebviewLog.e(TAG, "no page for " + json);
                }
                return true;
            }
        }));

        @Override
        public IBinder onBind(Intent intent) {
            return messenger.getBinder();
        }

        public static void toGame(String json) {
            // Calls made before any message has arrived are logged and dropped.
            if (game == null) {
                NgWebviewLog.e(TAG, "the game is not connected");
                return;
            }
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("json", json);
            msg.setData(data);
            try {
                game.send(msg);
            } catch (RemoteException e) {
                NgWebviewLog.e(TAG, "toGame failed: " + e.getMessage());
            }
        }
    }
}
