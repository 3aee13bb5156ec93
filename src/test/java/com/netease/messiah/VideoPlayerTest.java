/*
 * Drives the full-screen video path end to end under Robolectric: the engine's request through
 * Platform starts VideoPlayer with its extras after a delay, and the tests then play the device's
 * part by firing the surface callbacks and the decoder's size report. Each test counts the
 * Platform.OnVideoPlayEnd entries recorded in Engine.calls for one path, so every way the player
 * ends must record exactly one.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The engine's playFullScreenVideo and the player it starts, on a 470x320 landscape screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VideoPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Engine.calls is shared static state; clearing it keeps ends() counting only this test's
        // reports.
        Engine.calls.clear();
        // every file plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private String file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // The player needs the file to exist; the missing-file case builds a path without calling
        // this.
        file.createNewFile();
        return file.getPath();
    }

    private static int ends(String path) {
        return Collections.frequency(Engine.calls, "Platform.OnVideoPlayEnd " + path);
    }

    private static View view(VideoPlayer player, String name) {
        // Looks views up by resource name in the player's package.
        return player.findViewById(player.getResources().getIdentifier(name, "id", player.getPackageName()));
    }

    /** The player's surface appears, as on a device once the window is laid out. */
    private static MediaPlayer surfaceCreated(VideoPlayer player) {
        SurfaceHolder holder = ((SurfaceView) view(player, "surfaceView1")).getHolder();
        // Every registered callback gets surfaceCreated, then the MediaPlayer the player holds in
        // mMediaPlayer is read by reflection for the shadow calls.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view(player, "surfaceView1"))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(player, "mMediaPlayer");
    }

    /** The decoder reports the video's size before it is prepared, as on a device. */
    private static void sized(VideoPlayer player, MediaPlayer mp, int width, int height) {
        // The shadow's size fields are set first so getVideoWidth and getVideoHeight agree with
        // the callback's arguments; idling then runs what the callback posted.
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
        player.onVideoSizeChanged(mp, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<VideoPlayer> player(String path, int controlMode) {
        // setup() runs create, start, resume and visible.
        return Robolectric.buildActivity(VideoPlayer.class, new Intent(app, VideoPlayer.class)
                .putExtra("videoPath", path).putExtra("videoControlMode", controlMode)).setup();
    }

    @Test
    public void engineRequestPlaysTheVideoUntilTheSkipButton() throws Exception {
        String path = file("intro.mp4");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MessiahNativeActivity.class.getName());
        MessiahNativeActivity game = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
        Platform platform = Platform.getInstance();
        platform.removeEngineSplash();
        // Arguments 1, 99 and 1 come back as the videoScaleMode, videoControlMode and soundIdx
        // extras asserted below.
        platform.playFullScreenVideo(path, 1, 99, 1);
        // The player is not started at once; 600 ms of main-looper time is enough for the delayed
        // start.
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("videoPath"));
        assertEquals(1, intent.getIntExtra("videoScaleMode", -1));
        assertEquals(99, intent.getIntExtra("videoControlMode", -1));
        assertEquals(1, intent.getIntExtra("soundIdx", -1));

        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = controller.get();
        MediaPlayer mp = surfaceCreated(player);
        sized(player, mp, 1920, 800);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        // scale mode 1 in landscape: fitted to the width, keeping the aspect ratio
        ViewGroup.LayoutParams lp = view(player, "surfaceView1").getLayoutParams();
        // 1920x800 fitted to a 470 wide screen: 470 * 800 / 1920 = 195.8, kept as 195.
        assertEquals(470, lp.width);
        assertEquals(195, lp.height);

        View skip = view(player, "button1");
        assertEquals(View.GONE, skip.getVisibility());
        long now = SystemClock.uptimeMillis();
        // In control mode 99 a tap on the surface shows the skip button instead of ending
        // playback.
        view(player, "surfaceView1").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(1, ends(path));
        assertTrue(player.isFinishing());
        // Pausing and stopping the finished player must not report a second end.
        controller.pause().stop();
        assertEquals(1, ends(path));
    }

    @Test
    public void eachWayOutReportsTheEndOnce() throws Exception {
        // played to its end
        String path = file("end.mp4");
        VideoPlayer player = player(path, 0).get();
        MediaPlayer mp = surfaceCreated(player);
        sized(player, mp, 640, 360);
        // 1100 ms passes the one-second duration, so playback completes on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, ends(path));
        assertTrue(player.isFinishing());

        // a tap in control mode 1
        path = file("tap.mp4");
        player = player(path, 1).get();
        sized(player, surfaceCreated(player), 640, 360);
        long now = SystemClock.uptimeMillis();
        // In control mode 1 a tap ends playback at once.
        view(player, "surfaceView1").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, ends(path));

        // a missing file ends at once, and back reports no more
        path = new File(app.getFilesDir(), "missing.mp4").getPath();
        player = player(path, 0).get();
        surfaceCreated(player);
        assertEquals(1, ends(path));
        assertTrue(player.isFinishing());
        player.onBackPressed();
        // The second press checks that repeated backs still add no report.
        player.onBackPressed();
        assertEquals(1, ends(path));

        // the player leaves the screen
        path = file("stop.mp4");
        ActivityController<VideoPlayer> controller = player(path, 0);
        surfaceCreated(controller.get());
        // Leaving the screen before the video is sized still reports one end.
        controller.pause().stop();
        assertEquals(1, ends(path));

        // a video without a picture
        path = file("empty.mp4");
        player = player(path, 0).get();
        // A 0x0 size report counts as a video without a picture and ends the player.
        sized(player, surfaceCreated(player), 0, 0);
        assertEquals(1, ends(path));
        assertTrue(player.isFinishing());
    }
}
