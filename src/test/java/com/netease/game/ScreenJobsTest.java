/*
 * Drives the launched game activity through its patcher splash and alerts, display mode choice,
 * sensors, layout and configuration changes, input, deep links, picture-in-picture and the
 * foreground service. Each outcome is checked on the views, the window, the shadows, an SDK
 * property or the engine's call record. start() only builds the activity, and each test calls
 * controller.setup() itself, so the sensor test can add its sensor before the activity is created.
 * idle() runs the UI work queued by the static calls before anything is asserted.
 */
package com.netease.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.messiah.ForegroundService;
import com.netease.messiah.R;
import com.netease.ntunisdk.base.SdkMgr;

import engine.Engine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 5, 6 and 7: the patcher's screens, display and window, the foreground service. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Kept for the lifecycle steps that follow setup: configurationChange and newIntent.
     */
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        controller = Launch.game();
        // get() returns the activity object; it has not been created yet.
        activity = controller.get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so dialogs and window changes exist before
        // the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patcherTextShowsOnTheSplashAndItsRepairTapReachesTheEngine() {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // to the engine's splash
        MessiahNativeActivity.showPatcherHint("Updating", "50%");
        // The extension is appended to the hint, so "Updating" plus " (2/3)" shows as "Updating
        // (2/3)".
        MessiahNativeActivity.showPatcherHintExt(" (2/3)");
        MessiahNativeActivity.showPatcherRepair("Repair");
        idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertEquals("Updating (2/3)", ((TextView) splash.findViewById(R.id.patchtip)).getText().toString());
        // The progress text goes to its own view, apart from the hint.
        assertEquals("50%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
        TextView repair = splash.findViewById(R.id.patchrepair);
        assertEquals("Repair", repair.getText().toString());
        repair.performClick(); // the layout's onClick
        assertTrue(Engine.calls.contains("Platform.OnPatcherRepair"));
    }

    private static AlertDialog alert(int style) {
        // The style is set before the alert is shown, so it decides that alert's buttons.
        MessiahNativeActivity.setPatcherAlertStyle(style);
        MessiahNativeActivity.showPatcherAlert("Download 2 MB?", "Update");
        idle();
        // idle() has run the queued show, so the latest dialog is this alert.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void patcherAlertButtonsFollowTheStyle() {
        controller.setup();
        AlertDialog confirm = alert(1);
        // Style 1 hides the negative button, and the dialog cannot be cancelled.
        assertEquals(View.GONE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(confirm).isCancelable());
        // This tap is recorded as OnPatcherAlert 1.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog resume = alert(2);
        assertEquals("Retry", resume.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Style 2 labels the positive button Retry; this negative tap is recorded as 0.
        resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog confirmCancel = alert(0);
        assertEquals("OK", confirmCancel.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, confirmCancel.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Closing from code records nothing: the record below holds only the two taps.
        MessiahNativeActivity.closePatcherAlert();
        idle();
        assertFalse(confirmCancel.isShowing());
        assertEquals(Arrays.asList("Platform.OnPatcherAlert 1", "Platform.OnPatcherAlert 0"), Launch.calls("Platform.OnPatcherAlert"));
    }

    private int boost(int fps) {
        MessiahNativeActivity.boostFrameRate(fps);
        idle();
        // Returns the display mode id the window prefers after the request.
        return activity.getWindow().getAttributes().preferredDisplayModeId;
    }

    @Test
    public void boostFrameRatePicksTheLowestModeReachingTheRate() {
        controller.setup();
        // The modes are listed out of rate order (60, 120, 90), so the lowest rate reaching the
        // target is neither the first nor the last match in the list.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 320, 470, 60f),
                new Display.Mode(2, 320, 470, 120f), new Display.Mode(3, 320, 470, 90f));
        // 90 is reached exactly by mode 3.
        assertEquals(3, boost(90));
        // 100 skips 60 and 90 and gets 120, which is mode 2.
        assertEquals(2, boost(100));
        assertEquals(1, boost(144)); // none reaches it: the first mode
    }

    @Test // the light sensor's way to Platform: PlatformTest.brightnessAndTheLightSensor
    public void sensorsLayoutAndConfigurationReachTheEngine() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        // The sensor is added before setup so that it exists when the activity looks up its
        // sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.setup();
        // 320 x 470 is Robolectric's default screen size in dp at density 1; the trailing false
        // becomes true after the multi-window change below.
        assertTrue(Engine.calls.contains("MessiahNativeActivity.NativeOnGlobalLayoutChanged 320 470 false"));
        assertTrue(Launch.calls("MessiahNativeActivity.NativeOnSurfaceCreated").get(0).endsWith(" 320 470")); // the window's surface

        // Gravity along +y is recorded as orientation 1, and gravity along +x as 3.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build(), accelerometer);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build(), accelerometer);
        assertEquals(Arrays.asList("MessiahNativeActivity.NativeOnOrientationChanging 1", "MessiahNativeActivity.NativeOnOrientationChanging 3"),
                Launch.calls("MessiahNativeActivity.NativeOnOrientationChanging"));

        shadowOf(activity).setInMultiWindowMode(true);
        // The landscape qualifier swaps the size to 470 x 320, and the change records orientation
        // 2.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertTrue(Engine.calls.contains("MessiahNativeActivity.NativeOnOrientationChanging 2"));
        assertTrue(Engine.calls.contains("MessiahNativeActivity.NativeOnGlobalLayoutChanged 470 320 true"));
    }

    @Test
    public void gamepadAndBackStayWithTheGameAndADeepLinkReachesTheSdk() {
        controller.setup();
        KeyEvent button = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, -1, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // A gamepad button press is consumed, and so is the joystick move below.
        assertTrue(activity.dispatchKeyEvent(button));
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        assertTrue(activity.dispatchGenericMotionEvent(stick));
        activity.onBackPressed();
        // Back leaves the activity running.
        assertFalse(activity.isFinishing());

        // The VIEW intent reaches the running activity, and its URI string is stored as the SDK
        // property DeepLinkUri.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=7")));
        assertEquals("game://open?room=7", SdkMgr.getInst().getPropStr("DeepLinkUri"));
    }

    @Test
    public void foregroundServicePostsItsNotificationAndLeavingPipStopsIt() {
        controller.setup();
        MessiahNativeActivity.startForegroundService("Game", "Downloading", "Downloads");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The shadow only records the start, so the test builds and starts the service from the
        // recorded intent itself.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Downloading", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notify_small_icon, notification.getSmallIcon().getResId());
        // The channel takes its name from the third argument.
        assertEquals("Downloads", activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getName().toString());
        MessiahNativeActivity.startForegroundService("Game", "Downloading", "Downloads"); // running: not again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        MessiahNativeActivity.enterPip();
        // enterPip is expected to report picture-in-picture at once.
        assertTrue(MessiahNativeActivity.isGameInPictureInPictureMode());
        // The two mode changes are called directly, and each passes its flag to the engine.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        assertEquals(Arrays.asList("Platform.OnEnterPip true", "Platform.OnEnterPip false"), Launch.calls("Platform.OnEnterPip"));
        // Leaving picture-in-picture stops the foreground service.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // destroy() runs the service's teardown, after which serviceIsLive reads false.
        assertFalse(ForegroundService.serviceIsLive);
    }
}
