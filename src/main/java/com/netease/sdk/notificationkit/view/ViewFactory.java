package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

/** Makes a bar's view on its builder. */
public class ViewFactory {

    /**
     * The kit has no layout of its own, so a custom view too shows in the builder's standard
     * layout (title, text, progress and buttons).
     */
    public static NotificationViewImp createView(boolean customView, Notification.Builder builder) {
        return new BuilderView(builder);
    }

    private static class BuilderView implements NotificationViewImp {
        private final Notification.Builder builder;
        private Notification.Action[] buttons = {};

        BuilderView(Notification.Builder builder) {
            this.builder = builder;
        }

        /** The buttons show from the bar's first update (clear) on. */
        @Override
        public void addAction(Context context, String listenerName) {
            buttons = new Notification.Action[] {
                action(context, listenerName, NotificationKitManager.ACTION_PAUSE, R.string.netease_notificationkit_sdk__button_pause),
                action(context, listenerName, NotificationKitManager.ACTION_CONTINUE, R.string.netease_notificationkit_sdk__button_continue)};
        }

        /**
         * A tap broadcasts the action with the listener name under the same key, as the dismiss
         * intent does; the request code keeps each bar's buttons apart.
         */
        private static Notification.Action action(Context context, String listenerName, String action, int label) {
            Intent intent = new Intent(action).putExtra(action, listenerName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), NotificationUtils.hashCode(listenerName),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return new Notification.Action.Builder(0, NotificationUtils.getString(context, label), pendingIntent).build();
        }

        // Buttons are set from Android N on; before it a bar has none.
        private void setActions(Notification.Action... actions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setActions(actions);
            }
        }

        @Override
        public void setProgressBar(int progress) {
            builder.setProgress(100, progress, false);
        }

        @Override
        public void setContent() {
            // the standard layout shows the builder's own fields: there is no content view to set
        }

        @Override
        public void setContentTitle(String title) {
            builder.setContentTitle(title);
        }

        @Override
        public void setContentText(String text) {
            builder.setContentText(text);
        }

        @Override
        public void setSmallIcon(int resId) {
            builder.setSmallIcon(resId);
        }

        /** Each other setter replaces its field of the builder: only the buttons are set anew. */
        @Override
        public void clear() {
            setActions(buttons);
        }

        /**
         * No buttons from now on. build() fills the Notification it reuses only from a non-empty
         * list, so the buttons it already holds are taken off there too.
         */
        @Override
        public void setButtonFinishState() {
            buttons = new Notification.Action[0];
            setActions();
            builder.build().actions = null;
        }
    }
}
