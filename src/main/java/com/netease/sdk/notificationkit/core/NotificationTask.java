/*
 * Keeps one download notification current from JSON a NotificationListener returns (code, size,
 * bytes, optional user_speed). The constructor schedules a periodic TimerTask on mTimer that polls
 * the listener, derives progress and speed, rewrites the proxy's view and reposts under an id from
 * the listener name's hash; when a download seen in progress reports finished or paused, it posts
 * a final state and cancels mTimer. initiativeFlushNotification stops that timer, polls once and,
 * 500 ms later on the one-shot timer, posts a final state and has NotificationKitManager drop the
 * task. Both paths share the speed counters, last progress and size, and pause title.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NotificationTask {

    /**
     * Bytes seen on the previous tick, used by speed mode 2; -1 means no earlier tick, so the
     * first speed is measured from 0.
     */
    private long preSize = -1l;                      //上次大小
    /**
     * Holds the System.currentTimeMillis of the first periodic tick after a reset, -1 before that;
     * mode 1 passes it with the byte count to getInternetSpeed.
     */
    private long duration = -1l;                     //开始下载的时间戳

    /**
     * Period of mTimer in milliseconds; initiativeFlushNotification also passes it to
     * getInternetSpeed as the elapsed time for mode 2.
     */
    private long mFreshInterval = 1000;          //刷新间隔

    /**
     * Set by an in-progress code 0; a finished or paused code produces the final post only while
     * this is true, and clearing it makes that post happen once per run.
     */
    private boolean started = false;             //是否开始

    /**
     * A java.util.Timer cannot be scheduled again once cancelled, so after a finish, a pause, a
     * manual flush or a failed start this task stops refreshing for good.
     */
    private final Timer mTimer = new Timer();         //定时器 周期性触发任务通知栏


    /**
     * Cancelled by its own task after the manual flush posts, so a second
     * initiativeFlushNotification call makes schedule throw, which is caught below, and posts
     * nothing.
     */
    private final Timer timer = new Timer();     //单次定时器 手动刷新通知栏
    /**
     * The constructor's mode, for initiativeFlushNotification. The periodic task uses its mode
     * argument.
     */
    private int mSpeedMode = 1;

    /**
     * Size text and rounded progress from the last periodic tick; the pause text shows these, so
     * it reflects the previous tick's numbers, not the one reporting the pause.
     */
    private String preTotalSize;
    private float preProgress;
    /**
     * The pause title createTimerTask read for this task, for initiativeFlushNotification too.
     */
    private String pauseTitle;

    private NotificationProxy notificationProxy;
    private NotificationListener mNotificationListener;
    /**
     * Math.abs of this name's hash is the notification id, so each listener name maps to one
     * notification slot that every post here replaces.
     */
    private String listenerName;

    public Timer getSingleTimer() {
        return timer;
    }

    public Timer getTimer() {
        return mTimer;
    }

    /**
     * 创建通知栏任务并启动周期刷新定时器
     *
     * @param interval //刷新间隔
     * @param mode     //速度模式
     */
    public NotificationTask(long interval, int mode, String name, NotificationListener notificationListener, NotificationProxy notificationProxy, Context context) {
        NotificationLogger.d("通知栏时钟启动 创建 NotificationTask");
        try {
            this.notificationProxy = notificationProxy;
            this.mNotificationListener = notificationListener;
            this.listenerName = name;
            this.mFreshInterval = interval;
            this.mSpeedMode = mode;
            // Delay 0 makes the first tick run at once, then one tick every interval ms;
            // Timer.schedule throws for a non-positive period, which lands in the catch below and
            // resets the counters.
            mTimer.schedule(createTimerTask(interval, mode, notificationListener, notificationProxy, context), 0, interval);
            NotificationLogger.d("通知栏时钟启动");
        } catch (Exception e) {
            if (mTimer != null) {
                mTimer.cancel();
                NotificationLogger.d("通知栏时钟关闭");
            }
            this.preSize = -1l;
            this.duration = -1l;
            started = false;
            e.printStackTrace();
            NotificationLogger.d("展示通知栏出现错误");
        }
    }

    /**
     * 主动刷新通知栏
     */
    public void initiativeFlushNotification(Context context) {
        // Cancelling first keeps later periodic ticks from overwriting the final state posted
        // below; a tick already running can still finish.
        mTimer.cancel();
        Notification.Builder builder = null;
        NotificationManager notificationManager = null;
        if (notificationProxy != null) {
            builder = notificationProxy.builder;
            notificationManager = notificationProxy.notificationManager;
        }
        // The listener is polled once on the caller's thread, and this snapshot is what the
        // delayed task shows 500 ms later.
        JSONObject json = mNotificationListener.onReceiveData();
        int code = json.optInt("code");                               //下载状态码
        long size = json.optLong("size");                             //文件总大小
        long bytes = json.optLong("bytes");                           //下载到的大小
        // Example: 512 of 2048 bytes gives 25.0, and 0 bytes gives 0, also of size 0. A size of 0
        // with bytes above 0 gives Infinity, clamped to 100 below.
        float progress = bytes == 0 ? 0 : (float) bytes / size * 100; //下载到的进度
        String notificationSpeed = "0";     //通知栏速度

        // Same three speed modes as the periodic task: 1 measures from the start timestamp, 2 from
        // the previous tick's bytes over mFreshInterval, 3 takes the caller's user_speed string.
        if (mSpeedMode == 1) {
            notificationSpeed = NotificationUtils.getInternetSpeed(bytes, duration);      //通知栏速度由SDK计算
        } else if (mSpeedMode == 2) {
            if (preSize == -1) {
                notificationSpeed = NotificationUtils.getInternetSpeed(0, bytes, mFreshInterval);            //通知栏速度由SDK计算
            } else {
                notificationSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, mFreshInterval);
            }
            preSize = bytes;
        } else if (mSpeedMode == 3) {
            notificationSpeed = json.optString("user_speed");                   //通知栏速度由用户传入
        }
        if (progress > 100) {
            progress = 100.0f;
        }
        String transformSize = NotificationUtils.getTransformSize(size);  //转换文件大小
        // Rounds half-up to one decimal, so 33.333 becomes 33.3 and 66.66 becomes 66.7; the clamp
        // above turns an Infinity from size 0 into 100 before it gets here.
        float finalProgress = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        NotificationLogger.d("主动刷新数据，code: " + code + " size: " + size + " bytes: " + bytes);
        final Notification.Builder finalBuilder = builder;
        final NotificationManager finalNotificationManager = notificationManager;
        final String finalNotificationSpeed = notificationSpeed;
        // The counters return to their initial values before the delayed post.
        started = false;
        preSize = -1l;
        duration = -1l;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                notificationProxy.notificationViewImp.clear();
                // Either value is null only when the proxy was null or lacked them; nothing is
                // posted then, but the timer cleanup at the end still runs.
                if (finalBuilder != null && finalNotificationManager != null) {
                    finalBuilder.setAutoCancel(true);
                    // This speed text is the default; each branch below replaces it, pause with
                    // the last periodic values and the others without a speed.
                    notificationProxy.notificationViewImp.setContentText(finalProgress + "%-" + transformSize + "-" + finalNotificationSpeed + "/S");
                    // Code 3 shows the pause title, code 1 the finished title; any other code, 0
                    // included, shows the stopped title and the finished button state.
                    if (code == 3) { //下载暂停
                        // createTimerTask read this task's title and cleared the property.
                        NotificationLogger.d("pauseTitle: " + pauseTitle);
                        if (!TextUtils.isEmpty(pauseTitle)) { //业务设置了暂停文案
                            notificationProxy.notificationViewImp.setContentTitle(pauseTitle);
                        } else {
                            notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download));
                        }
                        notificationProxy.notificationViewImp.setContentText(preProgress + "%-" + preTotalSize);
                    } else if (code == 1) { //下载完成
                        notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                        notificationProxy.notificationViewImp.setContentText(finalProgress + "%-" + transformSize);
                        notificationProxy.notificationViewImp.setButtonFinishState();
                        NotificationLogger.d("主动刷新数据，Content: 下载已完成");
                    } else {  //其他异常
                        notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_stop));
                        notificationProxy.notificationViewImp.setContentText(finalProgress + "%-" + transformSize);
                        notificationProxy.notificationViewImp.setButtonFinishState();
                        NotificationLogger.d("主动刷新数据，Content: 下载已停止");
                    }
                    notificationProxy.notificationViewImp.setProgressBar((int) finalProgress);
                    NotificationLogger.d("initiativeFlushNotification方法刷新值为: " + finalProgress + "%-" + transformSize + "-" + finalNotificationSpeed + "/S");
                    //通知更新
                    finalNotificationManager.notify(Math.abs(NotificationUtils.hashCode(listenerName)), finalBuilder.build());
                } else {
                    NotificationLogger.d("主动刷新失败，Notification.Builder或NotificationManager对象为null");
                }
                //移除Timer
                timer.cancel();
                NotificationLogger.d("主动移除延迟刷新Timer对象 " + mTimer);
                NotificationKitManager.getInstance().removeTimer(listenerName);
            }
        };
        //延迟执行
        try {
            // Waits 500 ms before posting; scheduling on an already cancelled Timer throws
            // IllegalStateException, which is caught and logged.
            timer.schedule(timerTask, 500l); //500ms后执行任务 完成展示期
        } catch (Exception e) {
            //取消异常 此时说明Timer.cancel(),可忽略该异常
            NotificationLogger.d(timer + " 已经被取消过了");
        }
    }

    /**
     * 创建任务
     *
     * @param interval     刷新间隔
     * @param mode         模式 1 按下载时长计算速度  2 按刷新间隔计算速度  3 用户传入速度
     * @param listener     提供下载数据的监听
     * @return TimerTask
     */
    private TimerTask createTimerTask(final long interval, final int mode, final NotificationListener listener, final NotificationProxy notificationProxy, final Context context) {
        Notification.Builder builder = null;
        NotificationManager notificationManager = null;
        if (notificationProxy != null) {
            builder = notificationProxy.builder;
            notificationManager = notificationProxy.notificationManager;
        }
        // Title overrides are read from SdkMgr once, when the task is built, then set to empty so
        // the next task does not inherit them; an empty value means the bundled strings are used.
        final String progressTitle = getSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        NotificationLogger.d("progressTitle: " + progressTitle);
        pauseTitle = getSdkMgrStr("NOTIFICATION_PAUSE_TITLE", "");
        NotificationLogger.d("pauseTitle: " + pauseTitle);
        setSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        setSdkMgrStr("NOTIFICATION_PAUSE_TITLE", "");
        NotificationLogger.d("Title: reset");
        final Notification.Builder finalBuilder = builder;
        final NotificationManager finalNotificationManager = notificationManager;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on mTimer's background thread each period; the view is cleared before the
                // fields are rewritten.
                notificationProxy.notificationViewImp.clear();
                // With no builder the tick does nothing, and the listener is not polled.
                if (finalBuilder != null) {
                    JSONObject json = listener.onReceiveData();
                    int code = json.optInt("code");                  //下载状态码
                    long size = json.optLong("size");                //文件总大小
                    long bytes = json.optLong("bytes");              //下载到的大小
                    NotificationLogger.d("code: " + code + " size: " + size + " bytes " + bytes);
                    // The first tick after a reset records the start time that mode 1 measures
                    // speed from.
                    if (duration == -1L) {
                        duration = System.currentTimeMillis(); //获取当前时间的毫秒数
                    }
                    // Example: 1536 of 2048 bytes gives 75.0. There is no zero guard: size 0 with
                    // bytes 0 gives NaN, which fails the check below so nothing is posted, and
                    // size 0 with bytes above 0 gives Infinity, clamped to 100.
                    float progress = (float) bytes / size * 100;    //下载到的进度
                    String transformSize = NotificationUtils.getTransformSize(size);   //转换文件大小
                    //通知栏速度
                    String notificationSpeed = "0";
                    if (mode == 1) {
                        notificationSpeed = NotificationUtils.getInternetSpeed(bytes, duration);                      //通知栏速度由SDK计算
                    } else if (mode == 2) {
                        if (preSize == -1) {
                            notificationSpeed = NotificationUtils.getInternetSpeed(0, bytes, interval);                   //通知栏速度由SDK计算
                        } else {
                            notificationSpeed = NotificationUtils.getInternetSpeed(preSize, bytes, interval);
                        }
                        preSize = bytes;
                    } else if (mode == 3) {
                        notificationSpeed = json.optString("user_speed");
                    }
                    // Negative or NaN progress skips the update; only values in 0..100 reach the
                    // bar.
                    if (progress >= 0) {
                        if (progress > 100) {
                            progress = 100.0f;
                        }
                        // The text shows one decimal while the bar takes the truncated int, so
                        // 42.76 shows as 42.8% with the bar at 42.
                        progress = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        notificationProxy.notificationViewImp.setProgressBar((int) progress);
                        if (!TextUtils.isEmpty(progressTitle)) { //业务设置了进度文案
                            notificationProxy.notificationViewImp.setContentTitle(progressTitle);
                            NotificationLogger.d("setContentTitle: " + progressTitle);
                        } else {
                            notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_describe));
                            NotificationLogger.d("setContentTitle: " + "正在后台下载游戏资源包");
                        }
                        notificationProxy.notificationViewImp.setContentText(progress + "%-" + transformSize + "-" + notificationSpeed + "/S");
                        //通知更新

                        finalNotificationManager.notify(Math.abs(NotificationUtils.hashCode(listenerName)), finalBuilder.build());
                        Notification notification = finalBuilder.build();
                        finalNotificationManager.notify(Math.abs(NotificationUtils.hashCode(listenerName)), notification);

                        // Writes the built notification into a Parcel only to log its size; the
                        // Parcel is recycled in finally even if writing fails.
                        Parcel p = Parcel.obtain();
                        try {
                            notification.writeToParcel(p, 0);
                            NotificationLogger.d("Parcel size: " + p.dataSize() + " bytes");
                        } catch (Exception e) {
                            //ignore
                        } finally {
                            p.recycle();
                        }
                    }
                    // Code 0 marks the run as started. Code 1 or 3 after that resets the counters,
                    // marks the bar auto-cancel, posts the final title and stops mTimer; 1 or 3
                    // before any 0 leaves the timer ticking. Code -1 is only logged.
                    if (code == 0) {          //下载中
                        started = true;
                    } else if (code == 1 || code == 3) {   //下载完成或暂停
                        if (started) {
                            started = false;
                            preSize = -1l;
                            duration = -1l;
                            finalBuilder.setAutoCancel(true);
                            if (code == 3) { //下载暂停
                                if (!TextUtils.isEmpty(pauseTitle)) { //业务设置了暂停文案
                                    notificationProxy.notificationViewImp.setContentTitle(pauseTitle);
                                } else {
                                    notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__action_pause_download));
                                }
                                // preProgress and preTotalSize still hold the previous tick's
                                // values here, because they are only updated after this block.
                                notificationProxy.notificationViewImp.setContentText(preProgress + "%-" + preTotalSize);

                            } else if (code == 1) { //下载完成
                                notificationProxy.notificationViewImp.setContentTitle(NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                                notificationProxy.notificationViewImp.setButtonFinishState();
                            }
                            finalNotificationManager.notify(Math.abs(NotificationUtils.hashCode(listenerName)), finalBuilder.build());
                            // Cancelling mTimer from inside its own task lets this tick finish and
                            // stops all further ticks.
                            mTimer.cancel();
                        }
                    } else if (code == -1) {   //下载错误
                        NotificationLogger.d("code: " + code);
                    }
                    // Saved after the state handling so the next pause reads this tick's numbers.
                    preTotalSize = transformSize;
                    preProgress = progress;
                }
            }
        };
        return timerTask;
    }

    /**
     * Any Throwable from SdkMgr is printed and the default returned, so a missing or failing
     * SdkMgr leaves the titles empty.
     */
    private static String getSdkMgrStr(final String key, final String def) {
        String ret = def;
        try {
            ret = SdkMgr.getInst().getPropStr(key, def);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Failures are printed and swallowed, so a failed reset leaves the old property value in
     * place.
     */
    private static void setSdkMgrStr(final String key, final String value) {
        try {
            SdkMgr.getInst().setPropStr(key, value);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
