/*
 * Sends the engine's notification calls as JSON through Channel.extendFunc and reads the resulting
 * bars from the shadow NotificationManager. The kit posts and updates bars from its own timers in
 * real time, so bar() polls by the bar's id until a check passes, and endBars stops the timer of
 * every id a test used. Button and probe answers come back to the engine as
 * Channel.NativeOnExtendFunc entries in Engine.calls, which start() clears after the game's start.
 */
package com.netease.ntunisdk;

import static android.app.Notification.EXTRA_PROGRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.Channel;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import engine.Engine;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The engine's notification calls (Channel.extendFunc) through the SDK host's plug-in and the kit. */
@RunWith(RobolectricTestRunner.class)
public class SdkNotificationTest {
    private Channel channel;
    private NotificationManager manager;
    private ShadowNotificationManager bars;
    /**
     * Ids given to update(), whose timers endBars stops.
     */
    private final Set<String> started = new HashSet<>();

    @Before
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        // Idling lets the game's start finish before Engine.calls is cleared, so tests see only
        // their own calls.
        idle();
        Engine.calls.clear();
        channel = Channel.getInstance();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        bars = shadowOf(manager);
    }

    /** The kit outlives the test: its bars' timers are stopped, so that none posts into the next test. */
    @After
    public void endBars() {
        started.forEach(NotificationKitManager.getInstance()::removeTimer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's call, written with ' for ". */
    private void call(String json) {
        // Only ' is swapped, so values must not contain ' themselves.
        channel.extendFunc(json.replace('\'', '"'));
    }

    private void update(String user, String id, long bytes, long size, int code) {
        started.add(id);
        // Each update carries bytes done, total size and an end code: 0 while running, 1 when
        // finished, as the tests use them.
        call("{'methodId':'updateNotification','user':'" + user + "','id':'" + id + "','bytes':" + bytes
                + ",'size':" + size + ",'code':" + code + ",'user_speed':'9KB'}");
    }

    /** Bar id once it shows as check wants: the kit posts from its own timers, in real time. */
    private Notification bar(String id, Predicate<Notification> check) throws InterruptedException {
        // Polls up to 60 times, 50 ms apart, about three seconds in all.
        for (int i = 0; i < 60; i++) {
            // Bars are posted under the absolute value of NotificationUtils.hashCode of the id.
            Notification n = bars.getNotification(Math.abs(NotificationUtils.hashCode(id)));
            if (n != null && check.test(n)) {
                return n;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("bar " + id + " not shown as expected");
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void updateShowsProgressAndRefreshes() throws Exception {
        call("{'methodId':'initNotification','user':'dl'}");
        update("dl", "n1", 512, 2048, 0);
        // 512 of 2048 bytes is 25%; the text adds the total, 2048 bytes as 2.0KB, then the speed.
        Notification n = bar("n1", b -> b.extras.getInt(EXTRA_PROGRESS) == 25);
        assertEquals("Downloading the game resource pack in the background", title(n));
        assertTrue(text(n), text(n).matches("25\\.0%-2\\.0KB-[0-9.]+[KMG]?B/S"));
        assertEquals("netease_download_notification_id", n.getChannelId());
        // Without withButton the bar carries no actions.
        assertNull(n.actions);
        update("dl", "n1", 1024, 2048, 0);
        // The refresh is seen once the text reads 50.0%: 1024 of 2048.
        bar("n1", b -> text(b).startsWith("50.0%-2.0KB-"));
        call("{'methodId':'closeNotification','id':'n1'}");
    }

    @Test
    public void finishAndPauseShowTheirStates() throws Exception {
        call("{'methodId':'initNotification','user':'dl','speedMode':3}");
        update("dl", "n2", 512, 2048, 0);
        update("dl", "n2p", 512, 2048, 0);
        bar("n2", b -> b.extras.getInt(EXTRA_PROGRESS) == 25);
        bar("n2p", b -> b.extras.getInt(EXTRA_PROGRESS) == 25);
        // Only n2p pauses; n2 keeps going and is then finished with code 1 at full size.
        call("{'methodId':'pauseNotification','id':'n2p'}");
        update("dl", "n2", 2048, 2048, 1);
        Notification done = bar("n2", b -> "100.0%-2.0KB".equals(text(b)));
        assertEquals("Download finished", title(done));
        assertEquals(100, done.extras.getInt(EXTRA_PROGRESS));
        // The finished bar cancels itself when tapped.
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // the final flush computes the speed in the bar's own mode (3: the game's user_speed)
        assertTrue(ShadowLog.getLogsForTag("NotificationKit").stream().anyMatch(l -> l.msg.endsWith("100.0%-2.0KB-9KB/S")));
        // The paused bar keeps its last progress text, with no speed.
        assertEquals("25.0%-2.0KB", text(bar("n2p", b -> "Download paused".equals(title(b)))));
        manager.cancelAll();
        // After cancelAll, 600 ms without a new bar shows that no timer reposts the finished or
        // paused bar.
        Thread.sleep(600);
        assertEquals(0, bars.size());
    }

    @Test
    public void emptyDownloadGetsItsFinalBar() throws Exception {
        call("{'methodId':'initNotification','user':'dl'}");
        update("dl", "n9", 0, 0, 1);
        // Zero of zero bytes still ends with a finished bar reading 0.0% of 0B.
        assertEquals("0.0%-0B", text(bar("n9", b -> "Download finished".equals(title(b)))));
    }

    @Test
    public void buttonsReachTheGame() throws Exception {
        call("{'methodId':'initNotification','user':'btn','withButton':true}");
        update("btn", "n3", 512, 2048, 0);
        Notification n = bar("n3", b -> true);
        // Action 0 sends pause and action 1 continue; idling delivers both to the engine in that
        // order.
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        idle();
        assertEquals(Arrays.asList(
                "Channel.NativeOnExtendFunc {\"methodId\":\"updateNotification\",\"user\":\"btn\",\"id\":\"n3\",\"action\":\"pause\"}",
                "Channel.NativeOnExtendFunc {\"methodId\":\"updateNotification\",\"user\":\"btn\",\"id\":\"n3\",\"action\":\"continue\"}"),
                Engine.calls);
        call("{'methodId':'closeNotification','id':'n3'}");
        bar("n3", b -> b.actions == null); // the stopped bar has no buttons
    }

    @Test
    public void dismissingTheBarStopsIt() throws Exception {
        call("{'methodId':'initNotification','user':'dl'}");
        update("dl", "n4", 512, 2048, 0);
        // Sending the bar's delete intent, as a swipe-away does, stops its timer, so nothing
        // reposts after cancelAll within 700 ms.
        bar("n4", b -> true).deleteIntent.send();
        idle();
        manager.cancelAll();
        Thread.sleep(700);
        assertEquals(0, bars.size());
    }

    @Test
    public void dismissingOneBarStopsOnlyItsOwnDownload() throws Exception {
        call("{'methodId':'initNotification','user':'x1'}");
        call("{'methodId':'initNotification','user':'x2'}");
        update("x1", "d1", 512, 2048, 0);
        update("x2", "d2", 512, 2048, 0);
        // Each user has its own bar; dismissing d1 must leave d2's updates running, seen when it
        // reaches 50%.
        bar("d2", b -> true);
        bar("d1", b -> true).deleteIntent.send();
        idle();
        update("x2", "d2", 1024, 2048, 0);
        bar("d2", b -> b.extras.getInt(EXTRA_PROGRESS) == 50);
    }

    @Test
    public void backgroundAliveProbeAnswersAbsent() {
        call("{'methodId':'getBackgroudAliveNotificationId','user':'u'}");
        // With no background-alive SDK present the answer is false with an empty id.
        assertEquals(Arrays.asList("Channel.NativeOnExtendFunc {\"methodId\":\"getBackgroudAliveNotificationId\","
                + "\"user\":\"u\",\"isBackgroudAliveSDKExist\":false,\"id\":\"\"}"), Engine.calls);
    }

    @Test
    public void identityAsTheHostReadsIt() {
        // the plug-in's init code (2) stays with the host: the game's start went on
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Both the channel and the plug-in report version 1.2.5.
        assertEquals("1.2.5", channel.getSdkVersion("notification"));
        SdkBase plugin = SdkMgr.getInst().plugin;
        assertEquals("1.2.5", plugin.getUniSDKVersion());
        // Before login the plug-in reports not_login and an empty uid; after channel.login() it
        // reads the SESSION and UIN props from SdkMgr.
        assertEquals("not_login", plugin.getLoginSession());
        assertEquals("", plugin.getLoginUid());
        channel.login();
        assertEquals(SdkMgr.getInst().getPropStr("SESSION"), plugin.getLoginSession());
        assertEquals(SdkMgr.getInst().getPropStr("UIN"), plugin.getLoginUid());
    }
}
