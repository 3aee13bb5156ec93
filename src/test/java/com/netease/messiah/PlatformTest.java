/*
 * Tests Platform, the engine's bridge to device state. Each test launches MessiahNativeActivity
 * with a launcher intent and takes Platform.getInstance(). It then fakes broadcasts, settings,
 * sensors, input devices and packages through Robolectric and checks what reaches the engine.
 * Every report appears in the static Engine.calls list as a string such as
 * "Platform.SetBatteryInfo 74.0 true"; last reads the newest entry and calls filters by prefix.
 * Getters are also checked directly, some after clearing a cached static such as
 * Platform.ip_address or Platform.phone_imsi, so the value is read again.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannedString;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowInsets;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The engine's calls on Platform.getInstance() and the broadcasts Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MessiahNativeActivity activity;

    @Before
    public void clear() {
        // Engine.calls is static; clearing it keeps counts such as the single NativeRegisterClass
        // call accurate.
        Engine.calls.clear();
    }

    private Platform start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MessiahNativeActivity.class.getName());
        // Each start builds a fresh activity; deviceLocaleAndOsFacts calls it twice to act as a
        // second launch of the game.
        activity = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
        return Platform.getInstance();
    }

    private void broadcast(Intent intent) {
        // Receivers run on the main looper, so idle before reading the engine calls.
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last() {
        // Throws if nothing has been recorded, so use it only after an action that reports.
        return Engine.calls.get(Engine.calls.size() - 1);
    }

    private static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : Engine.calls) {
            if (call.startsWith(prefix)) found.add(call);
        }
        return found;
    }

    @Test
    public void startRegistersTheBridgeAndItsReceivers() {
        Platform platform = start();
        // getInstance returns the same object that the static instance field holds.
        assertSame(platform, Platform.instance);
        // The bridge registers once per start.
        assertEquals(1, calls("Platform.NativeRegisterClass").size());
        // Each action the tests below broadcast must have a receiver registered for it.
        for (String action : new String[] {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_BATTERY_CHANGED,
                "android.media.VOLUME_CHANGED_ACTION", Intent.ACTION_HEADSET_PLUG,
                BluetoothAdapter.ACTION_STATE_CHANGED, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
    }

    @Test
    public void batteryBroadcastsReachTheEngine() {
        // A sticky intent sent before the activity starts is delivered when the receiver
        // registers, so the first report needs no further broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37)
                .putExtra("scale", 50).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        Platform platform = start();
        shadowOf(Looper.getMainLooper()).idle();
        // The level is a percentage of scale: 37 of 50 gives 74.0, and the CHARGING status reports
        // true.
        assertTrue(Engine.calls.contains("Platform.SetBatteryInfo 74.0 true"));
        assertEquals(74f, platform.getBatteryLevel(), 0.01f);
        assertTrue(platform.isBatteryCharging());

        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
        // 80 of 100 gives 80.0, and FULL counts as not charging.
        assertEquals("Platform.SetBatteryInfo 80.0 false", last());
        assertFalse(platform.isBatteryCharging());
        // unknown level: 50
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // With no status extra, charging reports false.
        assertEquals("Platform.SetBatteryInfo 50.0 false", last());
        assertEquals(50f, platform.getBatteryLevel(), 0f);
    }

    @Test
    public void connectivityBroadcastsReachTheEngine() throws Exception {
        Platform platform = start();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric's default active network is mobile, so the first broadcast reports
        // TYPE_MOBILE.
        assertEquals("Platform.SetNetworkType " + ConnectivityManager.TYPE_MOBILE, last());
        assertEquals(ConnectivityManager.TYPE_MOBILE, platform.getNetworkType());
        // ip_address holds the last getIpInfo result; nulling it forces a fresh read.
        Platform.ip_address = null;
        // The text is "address,netmask," followed by at least one more field; on mobile the mask
        // reads 255.255.255.255.
        assertTrue(platform.getIpInfo().matches("[0-9.]*,255\\.255\\.255\\.255,.+"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = app.getSystemService(WifiManager.class);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wm).setConnectionInfo(wifiInfo);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores the mask low byte first, so 0x00FFFFFF reads as 255.255.255.0.
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Platform.SetNetworkType " + ConnectivityManager.TYPE_WIFI, last());
        Platform.ip_address = null;
        assertTrue(platform.getIpInfo().startsWith("192.168.1.23,255.255.255.0,"));

        // no network
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network the type is -1.
        assertEquals("Platform.SetNetworkType -1", last());
        assertEquals(-1, platform.getNetworkType());
    }

    @Test
    public void audioRouteAndSilenceReachTheEngine() {
        Platform platform = start();
        AudioManager am = activity.getSystemService(AudioManager.class);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // A plugged headset (state 1) reports route 2 and turns on the speakerphone.
        assertEquals("Platform.SetAudioSessionRouteStatus 2", last());
        assertTrue(am.isSpeakerphoneOn());
        am.setWiredHeadsetOn(true);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Bluetooth turning on reports route 1 while a wired headset is on. With the headset off,
        // a SCO disconnect reports route 2.
        assertEquals("Platform.SetAudioSessionRouteStatus 1", last());
        assertEquals(1, platform.getAudioSessionRouteStatus());
        am.setWiredHeadsetOn(false);
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        assertEquals("Platform.SetAudioSessionRouteStatus 2", last());

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Silence follows the music stream volume, and 0 counts as silent.
        assertTrue(platform.isSystemSilent());
        // Volumes 5, 7 and 0 give only two reports: 5 leaves silence (false), 7 changes nothing,
        // and 0 returns to silence (true).
        for (int volume : new int[] {5, 7, 0}) {
            broadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume));
        }
        assertEquals(Arrays.asList("Platform.OnSystemSilentChanged false", "Platform.OnSystemSilentChanged true"),
                calls("Platform.OnSystemSilentChanged"));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // getSystemVolume returns the raw music stream volume, here 7.
        assertEquals(7f, platform.getSystemVolume(), 0f);
        assertFalse(platform.isSystemSilent());
    }

    /** What the system hands InputManagerGlobal when devices come and go: id and generation pairs. */
    private static void devicesChanged(InputManager im, int... ids) throws Exception {
        // Pairs of id and then generation; a device not yet present gets generation 0.
        int[] idsAndGenerations = new int[ids.length * 2];
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = im.getInputDevice(ids[i]);
            idsAndGenerations[2 * i] = ids[i];
            idsAndGenerations[2 * i + 1] = device == null ? 0 : device.getGeneration();
        }
        // InputManagerGlobal is hidden from the SDK, so the device-change call is made by
        // reflection, as the system would make it.
        Class<?> global = Class.forName("android.hardware.input.InputManagerGlobal");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(global, "getInstance"),
                "onInputDevicesChanged", ClassParameter.from(int[].class, idsAndGenerations));
    }

    private static InputDevice device(int id, String name, int controllerNumber, int sources) {
        // Vendor 0x45e, and product 0x2e0 plus the id, so device 7 has product 0x2e7.
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setControllerNumber(controllerNumber)
                .setVendorId(0x45e).setProductId(0x2e0 + id).setExternal(true).setSources(sources).build();
    }

    @Test
    public void gameControllerKeyboardAndMouseReachTheEngine() throws Exception {
        InputManager im = app.getSystemService(InputManager.class);
        ShadowInputManager shadowIm = Shadow.extract(im);
        // the built-in virtual keyboard every device has, which Platform skips
        shadowIm.addInputDevice(InputDeviceBuilder.newBuilder().setId(KeyCharacterMap.VIRTUAL_KEYBOARD)
                .setName("Virtual").setSources(InputDevice.SOURCE_KEYBOARD).build());
        // Device 7 is the game controller, with button A as its only key.
        shadowIm.addInputDevice(device(7, "Xbox Wireless Controller", 1, 0x01000411));
        shadowIm.addInputDeviceKeys(7, new int[] {KeyEvent.KEYCODE_BUTTON_A});
        Platform platform = start();
        // The controller's name is reported lower-cased, followed by its id and 1 for connected.
        assertTrue(Engine.calls.contains("Platform.SetJoystickStatus xbox wireless controller 7 1"));
        assertEquals("xbox wireless controller", platform.getJoystickName());
        assertEquals(0x2e7, platform.getJoystickProductId());
        // hasKey returns 1 for a key the controller has, 0 for one it lacks, and -1 once no
        // controller is connected.
        assertEquals(1, platform.hasKey(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(0, platform.hasKey(KeyEvent.KEYCODE_BUTTON_B));
        assertFalse(platform.queryInputDevice(InputDevice.SOURCE_MOUSE));

        // Devices 8 and 9 are listed before they are added, so their generation is 0. They are
        // added before the idle runs the handling.
        devicesChanged(im, KeyCharacterMap.VIRTUAL_KEYBOARD, 7, 8, 9);
        shadowIm.addInputDevice(device(8, "Keyboard", 0, InputDevice.SOURCE_KEYBOARD));
        shadowIm.addInputDevice(device(9, "Mouse", 0, InputDevice.SOURCE_MOUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("Platform.SetInputDevice " + InputDevice.SOURCE_KEYBOARD + " true"));
        assertTrue(Engine.calls.contains("Platform.SetInputDevice " + InputDevice.SOURCE_MOUSE + " true"));
        assertTrue(platform.queryInputDevice(InputDevice.SOURCE_MOUSE));

        // A list with only the virtual keyboard drops the controller, keyboard and mouse, and each
        // is reported as 0 or false.
        devicesChanged(im, KeyCharacterMap.VIRTUAL_KEYBOARD);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("Platform.SetJoystickStatus xbox wireless controller 7 0"));
        assertTrue(Engine.calls.contains("Platform.SetInputDevice " + InputDevice.SOURCE_KEYBOARD + " false"));
        assertTrue(Engine.calls.contains("Platform.SetInputDevice " + InputDevice.SOURCE_MOUSE + " false"));
        assertEquals("", platform.getJoystickName());
        assertEquals(-1, platform.hasKey(KeyEvent.KEYCODE_BUTTON_A));
    }

    @Test
    public void brightnessAndTheLightSensor() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorManager sm = app.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(light);
        Platform platform = start();
        // Before any system brightness is set, getBrightness returns -1.
        assertEquals(-1f, platform.getBrightness(), 0f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // The system setting is scaled from 0 to 255: 51 / 255 gives 0.2.
        assertEquals(0.2f, platform.getBrightness(), 0.001f);
        // setBrightness takes effect on the window after idling. From then on getBrightness
        // returns the window's 0.5, not the system value.
        platform.setBrightness(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.5f, platform.getBrightness(), 0f);

        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {12f}).build());
        // The light sensor's first value is kept as the illuminance.
        assertEquals(12f, platform.getIlluminance(), 0f);
    }

    @Test
    public void deviceLocaleAndOsFacts() {
        // Nulls DeviceInfo's cached instance so this test's start builds a new one.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        Platform platform = start();
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // Before a SIM country is set, the answers are "US" and its calling code "1".
        assertEquals("1", platform.getCountryCode());
        assertEquals("US", platform.getCountryISOCode());
        shadowOf(tm).setSimCountryIso("gb");
        // The SIM's lower-case "gb" is upper-cased and mapped to calling code 44.
        assertEquals("44", platform.getCountryCode());
        assertEquals("GB", platform.getCountryISOCode());
        // a country missing from the table
        shadowOf(tm).setSimCountryIso("zz");
        // A country missing from the code table returns its upper-cased ISO code in place of a
        // calling code.
        assertEquals("ZZ", platform.getCountryCode());

        // no subscriber id
        Platform.phone_imsi = null;
        // phone_imsi holds the subscriber id; clearing it forces a new read, and with no id the
        // text is "Unknown ISP Info".
        assertEquals("Unknown ISP Info", platform.getIspInfo());
        shadowOf(tm).setSubscriberId("460011234567890");
        Platform.phone_imsi = null;
        // The ISP is the first five digits of the subscriber id.
        assertEquals("46001", platform.getIspInfo());

        assertEquals("en_US", platform.getLanguage());
        assertEquals(Build.VERSION.RELEASE, platform.getOsVersion());
        // Properties are read by name, and an unknown key gives "".
        assertEquals("35", platform.getOsProperty("ro.build.version.sdk"));
        assertEquals("", platform.getOsProperty("no.such.key"));
        String info = platform.getDeviceInfo();
        // The text starts with the manufacturer and the model and holds five '#' separators, the
        // last one at the very end.
        assertTrue(info, info.startsWith(Build.MANUFACTURER + "#" + Build.MODEL + "#") && info.endsWith("#"));
        assertEquals(5, info.split("#", -1).length - 1);

        // With no running processes the result is ""; otherwise it is the process names joined by
        // ';'.
        assertEquals("", platform.getRunningProcess());
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.netease.game", 1, null),
                new ActivityManager.RunningAppProcessInfo("com.other", 2, null)));
        assertEquals("com.netease.game;com.other", platform.getRunningProcess());
        assertTrue(platform.getProcessNativeHeapSize() >= 0);

        String udid = platform.getUDID();
        assertFalse(udid.isEmpty());
        // The UDID stays the same within a run and across a rebuilt DeviceInfo.
        assertEquals(udid, platform.getUDID());
        // the next start of the game, in a new process
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        assertEquals(udid, start().getUDID());
    }

    @Test
    public void clipboardTextRoundTrips() {
        Platform platform = start();
        // An empty clipboard returns null.
        assertNull(platform.getClipboardText());
        platform.setClipboardText("hello");
        assertEquals("hello", platform.getClipboardText());
    }

    @Test
    public void callerOfTheGame() {
        Platform platform = start();
        // With no caller, the package and the label are both null, joined by '@'.
        assertEquals("null@null", platform.getLaunchInfo());
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.x";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = "com.x";
        caller.applicationInfo.nonLocalizedLabel = new SpannedString("Launcher X");
        shadowOf(activity.getPackageManager()).installPackage(caller);
        shadowOf(activity).setCallingPackage("com.x");
        assertEquals("com.x", platform.getCallingPackageName());
        // The name is the installed package's application label.
        assertEquals("Launcher X", platform.getCallingApplicationName("com.x"));
        assertEquals("com.x@Launcher X", platform.getLaunchInfo());
        // a package that is not installed
        shadowOf(activity).setCallingPackage("com.gone");
        // A caller that is not installed keeps its package name, with a null label.
        assertEquals("com.gone@null", platform.getLaunchInfo());
    }

    @Test
    public void notchAndSafeArea() {
        Platform platform = start();
        assertFalse(platform.hasNotchInScreen());
        assertEquals("", platform.getDisplayCutout());
        // The status bar has a positive height even without a notch, and the input view's margin
        // is 0 with no cutout.
        assertTrue(platform.getStatusBarHeight() > 0);
        assertEquals(0, platform.getInputViewLeftMargin(4));

        // a notch on the left edge, as the window's insets report it
        DisplayCutout notch = new DisplayCutout(Insets.of(70, 0, 0, 0), new Rect(0, 0, 70, 100), null, null, null);
        // The cutout is planted by reflection as the view root's last window insets.
        Object root = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getWindow().getDecorView(),
                "mAttachInfo"), "mViewRootImpl");
        ReflectionHelpers.setField(root, "mLastWindowInsets", new WindowInsets.Builder().setDisplayCutout(notch).build());
        assertTrue(platform.hasNotchInScreen());
        // The cutout is described by its bounding rectangle, then the safe insets in the order
        // left, top, right, bottom.
        assertEquals("bound:0,0,70,100#safe area:70,0,0,0", platform.getDisplayCutout());
    }

    @Test
    public void gotoUrlStartsAViewIntent() {
        Platform platform = start();
        // The URL opens through an ACTION_VIEW intent whose data is the parsed URI.
        platform.gotoUrl("https://example.com/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/x"), view.getData());
        // a bad URL is swallowed
        platform.gotoUrl(null);
        // No activity is started for null, and the call does not throw.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
