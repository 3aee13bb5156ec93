/*
 * Checks that the game activity's static helpers answer device questions, pass permission requests
 * and their answers to the engine, vibrate and run shell commands. Each test starts from a freshly
 * launched and set-up activity from Launch.game(). Shadows of system services supply the values
 * the helpers are expected to report. The engine's call record, read through Launch.calls, shows
 * what reached the native side.
 */
package com.netease.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3, 4 and 8: device facts, permissions, vibration and the shell. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The launched game activity; its shadows are where each test plants the facts that the
     * statics should then report.
     */
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the static helpers run
        // against a live activity and window.
        activity = Launch.game().setup().get();
    }

    @Test
    public void deviceFactsAreAnswered() throws Exception {
        assertEquals(Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
        assertEquals("unknow", MessiahNativeActivity.getDeviceInfo("GPU")); // no GL driver on this host
        // split(":")[1] keeps the text between the first and second colon, leading space included;
        // for example "processor\t: 0" gives " 0".
        String firstLine = Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0);
        assertEquals(firstLine.split(":")[1], MessiahNativeActivity.getDeviceInfo("CPU"));
        assertEquals("", MessiahNativeActivity.getDeviceInfo("battery"));

        // 160 is Robolectric's default mdpi density, since no density qualifier is set.
        assertEquals(160, MessiahNativeActivity.getScreenPPI());
        assertEquals(160, MessiahNativeActivity.getDensityDpi());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(123456789, MessiahNativeActivity.getAvailableMemory());
        // 3L << 30 is 3221225472 bytes, which is above Integer.MAX_VALUE (2147483647).
        memory.availMem = 3L << 30; // past the int range: capped
        assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        // Feature presence comes back as an int, 1 meaning present.
        assertEquals(1, MessiahNativeActivity.hasSystemFeature("android.hardware.nfc"));
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        // A TIME_12_24 setting of "12" is expected to read as the 12-hour format, answered as 1.
        assertEquals(1, MessiahNativeActivity.is12HourFormat());
        assertEquals("com.netease.game", MessiahNativeActivity.getPackageIdentifier());
        byte[] certificate = {1, 2, 3};
        // The package is given a single three-byte signature.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.netease.game").signatures =
                new Signature[] {new Signature(certificate)};
        // The expected answer is the Base64 of that signature's SHA-1 digest, with DEFAULT flags,
        // so its trailing newline is included.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate), Base64.DEFAULT),
                MessiahNativeActivity.getSignature());
        assertEquals(4, MessiahNativeActivity.getScreenOrientation());
        // Root view sizes are compared with the decor view's own size rather than with fixed
        // numbers.
        assertEquals(activity.getWindow().getDecorView().getWidth(), MessiahNativeActivity.getRootViewWidth());
        assertEquals(activity.getWindow().getDecorView().getHeight(), MessiahNativeActivity.getRootViewHeight());
    }

    /** Android's answer to a permission request, as the system delivers it to the activity. */
    private void answer(int requestCode, String[] names, int... results) {
        // With names null the result carries no Intent, as when a request is interrupted.
        Intent data = names == null ? null : new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer is sent under the key Android's Activity uses for permission requests, so it
        // arrives through onRequestPermissionsResult as it would on a device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void permissionAnswersReachTheEngineUnderTheirShortNames() {
        // A short name maps to its Manifest permission, here under request code 1; the grant is
        // recorded below as CAMERA 0.
        MessiahNativeActivity.requestPermission("CAMERA");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        answer(1, asked.requestedPermissions, PackageManager.PERMISSION_GRANTED);

        MessiahNativeActivity.requestPermission("PUSH");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Recorded below as PUSH -999.
        answer(3, null); // interrupted

        MessiahNativeActivity.requestPermission(Manifest.permission.READ_CONTACTS); // passed through as code 0
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // This denial under code 0 is recorded as RECORD -1, so the name reported to the engine
        // follows the request code rather than the permission asked for.
        answer(0, new String[] {Manifest.permission.READ_CONTACTS}, PackageManager.PERMISSION_DENIED);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the Manifest permission behind STORAGE makes queryPermission true, while RECORD
        // stays false.
        assertTrue(MessiahNativeActivity.queryPermission("STORAGE"));
        assertFalse(MessiahNativeActivity.queryPermission("RECORD"));
        MessiahNativeActivity.requestPermission("STORAGE"); // held: answered at once
        // The record holds one entry per answer, in order: short name then result, with 0 granted,
        // -1 denied and -999 interrupted.
        assertEquals(Arrays.asList("Platform.OnRequestPermissionsResult CAMERA 0", "Platform.OnRequestPermissionsResult PUSH -999",
                "Platform.OnRequestPermissionsResult RECORD -1", "Platform.OnRequestPermissionsResult STORAGE 0"),
                Launch.calls("Platform.OnRequestPermissionsResult"));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // The rationale flag set on RECORD_AUDIO shows through RECORD.
        assertTrue(MessiahNativeActivity.needPermissionRationale("RECORD"));
        MessiahNativeActivity.requestBluetoothPermission();
        asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        // The Bluetooth request asks for scan, advertise and connect together, under code 1001.
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT}, asked.requestedPermissions);
    }

    @Test
    public void vibratePlaysItsPatternButNotABadOneAndExecAnswersTheOutput() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A token that is not a number voids the whole pattern, so nothing vibrates.
        MessiahNativeActivity.vibrate("0 100 x 200");
        assertFalse(shadowOf(vibrator).isVibrating());
        // Space-separated millisecond values become the vibrator's pattern as given.
        MessiahNativeActivity.vibrate("0 100 50 200");
        assertArrayEquals(new long[] {0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        // exec runs the command through the host's shell and returns its standard output with the
        // newline kept.
        assertEquals("hi\n", MessiahNativeActivity.exec("echo hi"));
    }
}
