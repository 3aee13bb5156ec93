/*
 * Connects an Android activity to native game code. It loads two shared libraries, listens for
 * network, battery, volume, headset and Bluetooth broadcasts and for input-device changes, and
 * forwards each relevant change through static native callbacks such as SetNetworkType,
 * SetBatteryInfo and SetJoystickStatus. Public instance methods answer queries about the device,
 * network, audio, display, locale, clipboard and launch source. The constructor registers the
 * receivers and the listener, initialize publishes the instance and calls NativeRegisterClass, and
 * onDestroy removes the registrations. Tracked device ids, battery readings, the silent flag and
 * cached IP, MAC and subscriber strings live in static fields that the receivers, the listener and
 * the instance methods all read and write.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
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
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Platform {
    static {
        // Both libraries load when the class is first initialized, so they are in place before any
        // native method below can run; a library that cannot be found throws UnsatisfiedLinkError
        // and the class fails to initialize.
        System.loadLibrary("c_shared");
        System.loadLibrary("Game");
    }

    /**
     * Cached getIpInfo result without the MAC part; getIpInfo clears it once it is more than 30
     * minutes old and then rebuilds it.
     */
    public static String ip_address;
    public static String mac_address;
    /**
     * Milliseconds of the last IP rebuild. Starting at 0 makes the age check in getIpInfo exceed
     * 30 minutes on the first call, so the first call always queries the network.
     */
    public static long last_get_ip_timestamp = 0;
    /**
     * Cached getIspInfo result. The "Unknown ISP Info" fallback is cached as well, so a failed
     * lookup is not retried.
     */
    public static String phone_imsi;

    /**
     * Static, so the static receivers below can reach the activity; each new Platform overwrites
     * it.
     */
    private static Activity m_activity;
    /**
     * Set only by initialize, not by the constructor, so getInstance returns null until initialize
     * has run.
     */
    public static Platform instance;
    /**
     * The same listener object must be passed to unregisterInputDeviceListener in onDestroy, so it
     * is kept here.
     */
    private InputManager.InputDeviceListener inputDeviceListener;

    /**
     * Registers five receivers and an input listener on the activity. onDestroy must run exactly
     * once to undo them, because unregistering a receiver that is not registered throws.
     */
    public Platform(Activity activity) {
        // Must be assigned first: the receivers and the input listener registered below read
        // m_activity when they fire.
        m_activity = activity;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_activity.registerReceiver(networkReceiver, filter);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns its last intent at once
        // and the battery fields are seeded here without waiting for the next change. A null
        // return leaves them at -1, which getBatteryLevel turns into 50.
        Intent batteryIntent = m_activity.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryIntent) {
            mBatteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            mBatteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            mBatteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        // mClipboard is the manager that setClipboardText and getClipboardText use; both assume it
        // was set here.
        mClipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        mBluetooth = (BluetoothManager) m_activity.getSystemService(Context.BLUETOOTH_SERVICE);

        IntentFilter filter2 = new IntentFilter();
        // Volume changes arrive on this action string and are handled by volumeReceiver.
        filter2.addAction("android.media.VOLUME_CHANGED_ACTION");
        m_activity.registerReceiver(volumeReceiver, filter2);
        IntentFilter filter3 = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        m_activity.registerReceiver(routeReceiver, filter3);
        // One receiver handles both Bluetooth adapter state changes and SCO audio state updates,
        // checking the action to tell them apart.
        IntentFilter filter4 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter4.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        m_activity.registerReceiver(bluetoothReceiver, filter4);
        // The country table must be filled before getCountryCode looks anything up in it.
        initCountryCode();

        // The route result is discarded here; the call only logs it. isSystemSilent seeds
        // mIsSilent from the music volume so that volumeReceiver reports only real transitions
        // afterwards.
        getAudioSessionRouteStatus();
        isSystemSilent();

        InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        // A null handler makes the framework call the listener on the looper of the thread that
        // registers it.
        iMgr.registerInputDeviceListener(inputDeviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                Log.d("Input","InputDeviceAdded: " + deviceId);
                // Every device passes a series of filters: it must still exist, be enabled (API 27
                // and up), be external (API 29 and up) and not be virtual. Below API 29 built-in
                // devices pass the external test because it is never made.
                InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
                InputDevice inputDevice = iMgr.getInputDevice(deviceId);

                if (null == inputDevice)
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (!inputDevice.isEnabled())
                        return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!inputDevice.isExternal())
                            return;
                    }
                }
                if (inputDevice.isVirtual()) {
                    return;
                }
                int controllerNumber = inputDevice.getControllerNumber();
                int productId = inputDevice.getProductId();
                int vendorId = inputDevice.getVendorId();
                int sources = inputDevice.getSources();

                Log.d("onInputDeviceAdded", String.format("controllerNumber: %d; productId: %d; vendorId: %d; sources: %d",
                        controllerNumber, productId, vendorId, sources));

                // Rejects devices that carry no controller number and lack either a product or a
                // vendor id. Example: controllerNumber 0, productId 1234, vendorId 0 is rejected;
                // controllerNumber 1 with productId 0 passes on to the checks below.
                if (0 == controllerNumber && (0 == productId || 0 == vendorId))
                    return;

                // A joystick needs every bit of 0x01000010 or every bit of 0x0401 in its sources
                // and a controller number above 0. Only the first such device is tracked; while
                // mDeviceID is non-zero, later joysticks are ignored.
                if (((sources & 0x01000010) == 0x01000010 || (sources & 0x0401) == 0x0401) && controllerNumber > 0) {
                    if (mDeviceID == 0) {
                        Log.d("onInputDeviceAdded", String.format("Joystick: %d-%s", sources, inputDevice.getName()));
                        // The name is stored in lower case; getJoystickProductId and native
                        // callers compare names in that form.
                        mJoystickName = inputDevice.getName().toLowerCase();
                        mDeviceID = deviceId;
                        SetJoystickStatus(mJoystickName, deviceId, 1);
                    }
                }
                // Keyboard and mouse tracking are separate from joystick tracking, so one device
                // can be recorded as joystick, keyboard and mouse together; the first device of
                // each kind wins.
                if (inputDevice.supportsSource(InputDevice.SOURCE_KEYBOARD) && mKeyboardID == 0) {
                    Log.d("onInputDeviceAdded", String.format("Keyboard: %d-%s", sources, inputDevice.getName()));
                    mKeyboardID = deviceId;
                    SetInputDevice(InputDevice.SOURCE_KEYBOARD, true);
                }
                if (inputDevice.supportsSource(InputDevice.SOURCE_MOUSE) && mMouseID == 0) {
                    Log.d("onInputDeviceAdded", String.format("Mouse: %d-%s", sources, inputDevice.getName()));
                    mMouseID = deviceId;
                    SetInputDevice(InputDevice.SOURCE_MOUSE, true);
                }
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                Log.d("Input","InputDeviceRemoved: " + deviceId);
                // By the time this fires the device is usually gone and getInputDevice returns
                // null, so sources and controllerNumber fall back to 0.
                InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
                InputDevice inputDevice = iMgr.getInputDevice(deviceId);
                int controllerNumber = null == inputDevice ? 0 : inputDevice.getControllerNumber();
                int sources = null == inputDevice ? 0 : inputDevice.getSources();

                // The tracked joystick is released when the removed id matches and the device no
                // longer looks like a joystick. Example: the device is gone, so sources is 0,
                // neither mask matches and it is released. If the device still reports a matching
                // source and a positive controller number, it stays tracked.
                if (mDeviceID == deviceId && (((sources & 0x01000010) != 0x01000010 && (sources & 0x0401) != 0x0401) || controllerNumber <= 0)) {
                    // Removal is reported with the old name before the fields are cleared.
                    SetJoystickStatus(mJoystickName, deviceId, 0);
                    mDeviceID = 0;
                    // The name must be emptied before getJoystickName is called, because that
                    // method returns a non-empty cached name without scanning. The rescan may pick
                    // another connected joystick and set mDeviceID to it.
                    mJoystickName = "";
                    getJoystickName();
                    // When the rescan found a replacement, native code is told about it as a new
                    // connection.
                    if (!mJoystickName.equals("")) {
                        SetJoystickStatus(mJoystickName, mDeviceID, 1);
                    }
                }
                // A keyboard is released only when it is gone or no longer reports the keyboard
                // source. Unlike the joystick path, there is no rescan for another keyboard.
                if (mKeyboardID == deviceId && (null == inputDevice || !inputDevice.supportsSource(InputDevice.SOURCE_KEYBOARD))) {
                    mKeyboardID = 0;
                    SetInputDevice(InputDevice.SOURCE_KEYBOARD, false);
                }
                if (mMouseID == deviceId && (null == inputDevice || !inputDevice.supportsSource(InputDevice.SOURCE_MOUSE))) {
                    mMouseID = 0;
                    SetInputDevice(InputDevice.SOURCE_MOUSE, false);
                }
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                // Besides the rule below, this early return means a device change does not start
                // keyboard or mouse tracking while a joystick is tracked, even though
                // onInputDeviceAdded would track them.
                Log.d("Input","InputDeviceChanged: " + deviceId);

                // Nothing to do once a gamepad is already tracked.
                if (mDeviceID != 0)
                    return;
                InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
                InputDevice inputDevice = iMgr.getInputDevice(deviceId);
                if (null == inputDevice)
                    return;
                // The same filters as onInputDeviceAdded; keep the two callbacks and
                // getJoystickName in step when changing the device rules.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (!inputDevice.isEnabled())
                        return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!inputDevice.isExternal())
                            return;
                    }
                }
                if (inputDevice.isVirtual()) {
                    return;
                }
                int controllerNumber = inputDevice.getControllerNumber();
                int productId = inputDevice.getProductId();
                int vendorId = inputDevice.getVendorId();
                int sources = inputDevice.getSources();

                Log.d("onInputDeviceChanged", String.format("controllerNumber: %d; productId: %d; vendorId: %d; sources: %d",
                        controllerNumber, productId, vendorId, sources));

                if (0 == controllerNumber && (0 == productId || 0 == vendorId))
                    return;

                if (((sources & 0x01000010) == 0x01000010 || (sources & 0x0401) == 0x0401) && controllerNumber > 0) {
                    // Given the early return above, mDeviceID is always 0 at this point, so this
                    // inner check always passes.
                    if (mDeviceID == 0) {
                        Log.d("onInputDeviceChanged", String.format("Joystick: %d-%s", sources, inputDevice.getName()));
                        mJoystickName = inputDevice.getName().toLowerCase();
                        mDeviceID = deviceId;
                        SetJoystickStatus(mJoystickName, deviceId, 1);
                    }
                }
                if (inputDevice.supportsSource(InputDevice.SOURCE_KEYBOARD) && mKeyboardID == 0) {
                    Log.d("onInputDeviceChanged", String.format("Keyboard: %d-%s", sources, inputDevice.getName()));
                    mKeyboardID = deviceId;
                    SetInputDevice(InputDevice.SOURCE_KEYBOARD, true);
                }
                if (inputDevice.supportsSource(InputDevice.SOURCE_MOUSE) && mMouseID == 0) {
                    Log.d("onInputDeviceChanged", String.format("Mouse: %d-%s", sources, inputDevice.getName()));
                    mMouseID = deviceId;
                    SetInputDevice(InputDevice.SOURCE_MOUSE, true);
                }
            }
        }, null);

        // The listener reports only later changes, so devices already connected are found here by
        // scanning. mJoystickName is static, so a later Platform may find it already set and skip
        // the scan.
        if (mJoystickName.equals("")) {
            getJoystickName();
            if (!mJoystickName.equals("")) {
                // getJoystickName set mDeviceID together with the name, so the id passed here
                // matches the name.
                SetJoystickStatus(mJoystickName, mDeviceID, 1);
            }
        }
        if (mMouseID == 0) {
            // queryInputDevice only records the id; the native notification is sent here by the
            // caller.
            queryInputDevice(InputDevice.SOURCE_MOUSE);
            if (mMouseID != 0) {
                SetInputDevice(InputDevice.SOURCE_MOUSE, true);
            }
        }
        if (mKeyboardID == 0) {
            queryInputDevice(InputDevice.SOURCE_KEYBOARD);
            if (mKeyboardID != 0) {
                SetInputDevice(InputDevice.SOURCE_KEYBOARD, true);
            }
        }
    }

    public static Platform getInstance() {
        // Only logs when the instance is missing; callers still get null before initialize has
        // run.
        Log.d("Messiah Platform", "getInstance");
        if (instance == null) {
            Log.d("Messiah Platform", "instance is null");
        }
        return instance;
    }

    public void initialize() {
        // The instance is published before the native registration call, so getInstance already
        // returns this object during that call.
        instance = this;
        NativeRegisterClass();
    }

    public void onDestroy() {
        // The receivers and the listener are removed, but the static device ids, battery values,
        // caches and instance keep their values, and a later Platform starts from them.
        m_activity.unregisterReceiver(networkReceiver);
        m_activity.unregisterReceiver(batteryReceiver);
        m_activity.unregisterReceiver(volumeReceiver);
        m_activity.unregisterReceiver(routeReceiver);
        m_activity.unregisterReceiver(bluetoothReceiver);
        ((InputManager) m_activity.getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(inputDeviceListener);
    }

    public void gotoUrl(String url) {
        try {
            // Any exception, such as no app able to handle the URI, is swallowed, so the caller
            // gets no sign of failure.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void playFullScreenVideo(String videoPath, int scalemode, int controlmode, int audioStream) {
        Log.d("MediaPlayer", "playFullScreenVideo -----");
        // Within 500 ms after removeEngineSplash the launch is deferred: the UI thread posts it
        // another 500 ms later. Example: splash removed at t, call at t+200 ms, player starts
        // around t+700 ms. With splashTimeStamp still 0 the difference is huge and the player
        // starts at once.
        if (System.currentTimeMillis() - splashTimeStamp < 500) {
            m_activity.runOnUiThread(new VideoLauncher(videoPath, scalemode, controlmode, audioStream));
        } else {
            Intent intent = new Intent(m_activity, VideoPlayer.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoScaleMode", scalemode);
            intent.putExtra("videoControlMode", controlmode);
            // A negative audioStream leaves out the "soundIdx" extra entirely, so the player uses
            // its own default.
            if (audioStream >= 0) {
                intent.putExtra("soundIdx", audioStream);
            }
            m_activity.startActivity(intent);
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread, which is what lets it create a Handler bound to
     * that thread's looper.
     */
    public class VideoLauncher implements Runnable {
        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;

        public VideoLauncher(String videoPath, int scalemode, int controlmode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scalemode;
            _controlmode = controlmode;
            _audioIndex = audioIndex;
        }

        @Override
        public void run() {
            // new Handler() binds to the current thread's looper, and this run happens on the UI
            // thread, so the delayed launch also runs there.
            Handler handler = new Handler();
            handler.postDelayed(new VideoRunnable(_videoPath, _scalemode, _controlmode, _audioIndex), 500);
        }
    }

    /**
     * Builds the same intent as the direct path in playFullScreenVideo; extras added to one must
     * be added to the other.
     */
    public class VideoRunnable implements Runnable {
        private String _videoPath;
        private int _scalemode;
        private int _controlmode;
        private int _audioIndex;

        public VideoRunnable(String videoPath, int scalemode, int controlmode, int audioIndex) {
            _videoPath = videoPath;
            _scalemode = scalemode;
            _controlmode = controlmode;
            _audioIndex = audioIndex;
        }

        @Override
        public void run() {
            Intent intent = new Intent(m_activity, VideoPlayer.class);
            intent.putExtra("videoPath", _videoPath);
            intent.putExtra("videoScaleMode", _scalemode);
            intent.putExtra("videoControlMode", _controlmode);
            if (_audioIndex >= 0) {
                intent.putExtra("soundIdx", _audioIndex);
            }
            m_activity.startActivity(intent);
        }
    }

    public boolean isUseAudioTrack() {
        // Always false.
        return false;
    }

    public void removeEngineSplash() {
        // The time is stored before the splash is removed; playFullScreenVideo reads it to decide
        // whether to defer a video launch.
        splashTimeStamp = System.currentTimeMillis();
        SplashDialog.removeSplash();
    }

    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The type is -1 when there is no active network; otherwise it is the
                // ConnectivityManager type constant of the active network.
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                int type = -1;
                if (null != info) {
                    type = info.getType();
                }
                Log.d("SetNetworkType", String.format("Network type: %d", type));
                SetNetworkType(type);
            }
        }
    };

    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // "level" and "scale" are the same keys the constructor reads through EXTRA_LEVEL
                // and EXTRA_SCALE.
                mBatteryLevel = intent.getIntExtra("level", -1);
                mBatteryScale = intent.getIntExtra("scale", -1);
                mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                // Percentage from level and scale, with 50 when either value is missing or the
                // scale is not positive. Example: level 37, scale 100 gives 37.0; level 150, scale
                // 200 gives 75.0. getBatteryLevel uses the same formula; keep them identical.
                float batteryRate = (mBatteryLevel < 0 || mBatteryScale <= 0) ? 50 : (float) mBatteryLevel / mBatteryScale * 100f;
                // Only BATTERY_STATUS_CHARGING counts as charging; a full or discharging battery
                // reports false.
                SetBatteryInfo(batteryRate, mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
            }
        }
    };

    /**
     * Shared by volumeReceiver and isSystemSilent; the constructor seeds it so that the first
     * broadcast compares against a real value.
     */
    private static boolean mIsSilent;
    private static BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {//音量发生变化时执行
                    // The stream type is not checked, so a volume change on any stream can flip
                    // the flag. A missing extra reads as 0 and counts as silent.
                    int curVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    boolean isSilent = curVolume <= 0;
                    // Only transitions are sent to native code; repeated broadcasts at the same
                    // silent state are dropped.
                    if (mIsSilent != isSilent) {
                        Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
                        mIsSilent = isSilent;
                        OnSystemSilentChanged(mIsSilent);
                    }
                }
            } catch (Exception e) {
                // Failures are printed and not rethrown, so a bad intent cannot crash the
                // receiver.
                e.printStackTrace();
            }
        }
    };

    private static BroadcastReceiver routeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // Only 0 and 1 are acted on; a missing state (-1) or any other value is ignored.
                int state = intent.getIntExtra("state", -1);
                Log.d("routeReceiver", String.format("state: %d", state));
                if (0 == state || 1 == state) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    // Route 1 when a wired headset, A2DP or SCO output is on, otherwise route 2 on
                    // the speaker. The same decision appears in bluetoothReceiver (twice) and
                    // getAudioSessionRouteStatus, and all four must agree.
                    if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        // The speaker path resets the audio mode to MODE_NORMAL before turning the
                        // speakerphone on.
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            }
        }
    };

    private static BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state defaults to STATE_DISCONNECTED, which is neither OFF nor ON, so
                // it is ignored. Transitional states such as turning on or off are ignored as
                // well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                Log.d("bluetoothReceiver", String.format("state: %d", state));
                if (BluetoothAdapter.STATE_OFF == state || BluetoothAdapter.STATE_ON == state) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                // Only connected and disconnected trigger a reroute; -1 for a missing extra, and
                // any other state, are ignored.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state || AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state) {
                    AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
                    if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        SetAudioSessionRouteStatus(1);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        SetAudioSessionRouteStatus(2);
                    }
                }
            }
        }
    };

    /**
     * Maps upper-case two-letter country codes to dialing-code strings. It is per instance and
     * filled by initCountryCode in the constructor; getCountryCode looks it up.
     */
    Map<String, String> country_code = new HashMap<>();

    /**
     * Keys must be upper case because getCountryCode upper-cases its input before looking it up. A
     * second put for a key would replace the first, and several keys share a value, for example
     * "1".
     */
    private void initCountryCode() {
        country_code.put("AF", "93");
        country_code.put("AL", "355");
        country_code.put("DZ", "213");
        country_code.put("AS", "1");
        country_code.put("AD", "376");
        country_code.put("AO", "244");
        country_code.put("AI", "1264");
        country_code.put("AG", "1268");
        country_code.put("AR", "54");
        country_code.put("AM", "374");
        country_code.put("AW", "297");
        country_code.put("AU", "61");
        country_code.put("AT", "43");
        country_code.put("AZ", "994");
        country_code.put("BS", "1242");
        country_code.put("BH", "973");
        country_code.put("BD", "880");
        country_code.put("BB", "1246");
        country_code.put("BY", "375");
        country_code.put("BE", "32");
        country_code.put("BZ", "501");
        country_code.put("BJ", "229");
        country_code.put("BM", "1441");
        country_code.put("BT", "975");
        country_code.put("BA", "387");
        country_code.put("BW", "267");
        country_code.put("BR", "55");
        country_code.put("IO", "246");
        country_code.put("BG", "359");
        country_code.put("BF", "226");
        country_code.put("BI", "257");
        country_code.put("KH", "855");
        country_code.put("CM", "237");
        country_code.put("CA", "1");
        country_code.put("CV", "238");
        country_code.put("KY", "345");
        country_code.put("CF", "236");
        country_code.put("TD", "235");
        country_code.put("CL", "56");
        country_code.put("CN", "86");
        country_code.put("CX", "61");
        country_code.put("CO", "57");
        country_code.put("KM", "269");
        country_code.put("CG", "242");
        country_code.put("CK", "682");
        country_code.put("CR", "506");
        country_code.put("HR", "385");
        country_code.put("CU", "53");
        country_code.put("CY", "357");
        country_code.put("CZ", "420");
        country_code.put("DK", "45");
        country_code.put("DJ", "253");
        country_code.put("DM", "1");
        country_code.put("DO", "1890");
        country_code.put("EC", "593");
        country_code.put("EG", "20");
        country_code.put("SV", "503");
        country_code.put("GQ", "240");
        country_code.put("ER", "291");
        country_code.put("EE", "372");
        country_code.put("ET", "251");
        country_code.put("FO", "298");
        country_code.put("FJ", "679");
        country_code.put("FI", "358");
        country_code.put("FR", "33");
        country_code.put("GF", "594");
        country_code.put("PF", "689");
        country_code.put("GA", "241");
        country_code.put("GM", "220");
        country_code.put("GE", "995");
        country_code.put("DE", "49");
        country_code.put("GH", "233");
        country_code.put("GI", "350");
        country_code.put("GR", "30");
        country_code.put("GL", "299");
        country_code.put("GD", "1809");
        country_code.put("GP", "590");
        country_code.put("GU", "1671");
        country_code.put("GT", "502");
        country_code.put("GN", "224");
        country_code.put("GW", "245");
        country_code.put("GY", "595");
        country_code.put("HT", "509");
        country_code.put("HN", "504");
        country_code.put("HU", "36");
        country_code.put("IS", "354");
        country_code.put("IN", "91");
        country_code.put("ID", "62");
        country_code.put("IQ", "964");
        country_code.put("IE", "353");
        country_code.put("IL", "972");
        country_code.put("IT", "39");
        country_code.put("JM", "1876");
        country_code.put("JP", "81");
        country_code.put("JO", "962");
        country_code.put("KZ", "77");
        country_code.put("KE", "254");
        country_code.put("KI", "686");
        country_code.put("KW", "965");
        country_code.put("KG", "996");
        country_code.put("LV", "371");
        country_code.put("LB", "961");
        country_code.put("LS", "266");
        country_code.put("LR", "231");
        country_code.put("LI", "423");
        country_code.put("LT", "370");
        country_code.put("LU", "352");
        country_code.put("MG", "261");
        country_code.put("MW", "265");
        country_code.put("MY", "60");
        country_code.put("MV", "960");
        country_code.put("ML", "223");
        country_code.put("MT", "356");
        country_code.put("MH", "692");
        country_code.put("MQ", "596");
        country_code.put("MR", "222");
        country_code.put("MU", "230");
        country_code.put("YT", "262");
        country_code.put("MX", "52");
        country_code.put("MC", "377");
        country_code.put("MN", "976");
        country_code.put("ME", "382");
        country_code.put("MS", "1664");
        country_code.put("MA", "212");
        country_code.put("MM", "95");
        country_code.put("NA", "264");
        country_code.put("NR", "674");
        country_code.put("NP", "977");
        country_code.put("NL", "31");
        country_code.put("AN", "599");
        country_code.put("NC", "687");
        country_code.put("NZ", "64");
        country_code.put("NI", "505");
        country_code.put("NE", "227");
        country_code.put("NG", "234");
        country_code.put("NU", "683");
        country_code.put("NF", "672");
        country_code.put("MP", "1");
        country_code.put("NO", "47");
        country_code.put("OM", "968");
        country_code.put("PK", "92");
        country_code.put("PW", "680");
        country_code.put("PA", "507");
        country_code.put("PG", "675");
        country_code.put("PY", "595");
        country_code.put("PE", "51");
        country_code.put("PH", "63");
        country_code.put("PL", "48");
        country_code.put("PT", "351");
        country_code.put("PR", "1787");
        country_code.put("QA", "974");
        country_code.put("RO", "40");
        country_code.put("RW", "250");
        country_code.put("WS", "685");
        country_code.put("SM", "378");
        country_code.put("SA", "966");
        country_code.put("SN", "221");
        country_code.put("RS", "381");
        country_code.put("SC", "248");
        country_code.put("SL", "232");
        country_code.put("SG", "65");
        country_code.put("SK", "421");
        country_code.put("SI", "386");
        country_code.put("SB", "677");
        country_code.put("ZA", "27");
        country_code.put("GS", "500");
        country_code.put("ES", "34");
        country_code.put("LK", "94");
        country_code.put("SD", "249");
        country_code.put("SR", "597");
        country_code.put("SZ", "268");
        country_code.put("SE", "46");
        country_code.put("CH", "41");
        country_code.put("TJ", "992");
        country_code.put("TH", "66");
        country_code.put("TG", "228");
        country_code.put("TK", "690");
        country_code.put("TO", "676");
        country_code.put("TT", "1809");
        country_code.put("TN", "216");
        country_code.put("TR", "90");
        country_code.put("TM", "993");
        country_code.put("TC", "1");
        country_code.put("TV", "688");
        country_code.put("UG", "256");
        country_code.put("UA", "380");
        country_code.put("AE", "971");
        country_code.put("GB", "44");
        country_code.put("US", "1");
        country_code.put("UY", "598");
        country_code.put("UZ", "998");
        country_code.put("VU", "678");
        country_code.put("WF", "681");
        country_code.put("YE", "967");
        country_code.put("ZM", "260");
        country_code.put("ZW", "263");
        country_code.put("BO", "591");
        country_code.put("BN", "673");
        country_code.put("CC", "61");
        country_code.put("CD", "243");
        country_code.put("CI", "225");
        country_code.put("FK", "500");
        country_code.put("GG", "44");
        country_code.put("VA", "379");
        country_code.put("HK", "852");
        country_code.put("IR", "98");
        country_code.put("IM", "44");
        country_code.put("JE", "44");
        country_code.put("KP", "850");
        country_code.put("KR", "82");
        country_code.put("LA", "856");
        country_code.put("LY", "218");
        country_code.put("MO", "853");
        country_code.put("MK", "389");
        country_code.put("FM", "691");
        country_code.put("MD", "373");
        country_code.put("MZ", "258");
        country_code.put("PS", "970");
        country_code.put("PN", "872");
        country_code.put("RE", "262");
        country_code.put("RU", "7");
        country_code.put("BL", "590");
        country_code.put("SH", "290");
        country_code.put("KN", "1");
        country_code.put("LC", "1758");
        country_code.put("MF", "590");
        country_code.put("PM", "508");
        country_code.put("VC", "1784");
        country_code.put("ST", "239");
        country_code.put("SO", "252");
        country_code.put("SJ", "47");
        country_code.put("SY", "963");
        country_code.put("TW", "886");
        country_code.put("TZ", "255");
        country_code.put("TL", "670");
        country_code.put("VE", "58");
        country_code.put("VN", "84");
        country_code.put("VG", "1");
        country_code.put("VI", "1");
        country_code.put("AQ", "672");
        country_code.put("AX", "358");
        country_code.put("BV", "47");
        country_code.put("BQ", "599");
        country_code.put("CW", "599");
        country_code.put("TF", "689");
        country_code.put("SX", "1");
        country_code.put("SS", "211");
        country_code.put("EH", "212");
        country_code.put("UK", "44");
    }

    /**
     * 0 means no joystick is tracked. Code throughout tests for 0 rather than using a separate
     * flag, as mKeyboardID and mMouseID also do.
     */
    private static int mDeviceID;
    private static int mKeyboardID;
    private static int mMouseID;
    /**
     * Lower-case name of the tracked joystick; "" means none. getJoystickName returns it early
     * whenever it is non-empty.
     */
    private static String mJoystickName = "";
    /**
     * Set by removeEngineSplash; 0 until then.
     */
    private long splashTimeStamp = 0L;
    private boolean mShowEditText = true;
    /**
     * Only a stored value: setIlluminance writes it and getIlluminance reads it.
     */
    private float illuminance = 0f;
    private ClipboardManager mClipboard = null;
    private BluetoothManager mBluetooth = null;

    /**
     * -1 until the first battery intent arrives; -1 makes the battery rate fall back to 50.
     */
    private static int mBatteryLevel = -1;
    private static int mBatteryScale = -1;
    private static int mBatteryStatus = -1;

    /**
     * Implemented in the libraries loaded by the static block; a name the libraries do not export
     * throws UnsatisfiedLinkError on its first call.
     */
    public static native void Exit();
    public static native void NativeRegisterClass();
    public static native void SetScreenOrientation(int type);
    public static native void OnPatcherAlert(int code);
    public static native void OnPatcherRepair();

    public static native void OnEnterPip(boolean isInPictureInPictrueMode);

    public static native void OnVideoPlayEnd(String videofile);

    public static native void OnFileUnzipped(String filename, boolean success);

    public static native void OnSystemSilentChanged(boolean isSlient);

    public static native void OnRequestPermissionsResult(String permission, int result);

    /**
     * batteryRate is a percentage, normally 0 to 100, with 50 as the fallback value.
     */
    public static native void SetBatteryInfo(float batteryRate, boolean isCharging);

    /**
     * -1 when there is no active network.
     */
    public static native void SetNetworkType(int networkType);

    /**
     * Receives 1 or 2 from the shown callers.
     */
    public static native void SetAudioSessionRouteStatus(int newRouteStatus);

    /**
     * The shown callers pass SOURCE_KEYBOARD or SOURCE_MOUSE with true on connect and false on
     * release.
     */
    public static native void SetInputDevice(int sources, boolean bIn);

    public float getBatteryLevel() {
        // Same formula as batteryReceiver. Example: level 80, scale 100 gives 80.0; with no data
        // yet it gives 50.
        float batteryRate = (mBatteryLevel < 0 || mBatteryScale <= 0) ? 50 : (float) mBatteryLevel / mBatteryScale * 100f;
        return batteryRate;
    }

    /**
     * bIn is 1 when a joystick is reported connected and 0 when it is released.
     */
    public static native void SetJoystickStatus(String controllerName, int deviceId, int bIn);

    /**
     * Returns the cached name, or else scans every device with the same filters as the listener
     * and records the first joystick's lower-case name and id. It does not notify native code;
     * callers call SetJoystickStatus themselves. It returns "" when nothing matches.
     */
    public String getJoystickName() {
        if (!mJoystickName.equals("")) {
            return mJoystickName;
        }
        InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        int [] deviceIds = iMgr.getInputDeviceIds();
        for(int deviceId : deviceIds){
            InputDevice inputDevice = iMgr.getInputDevice(deviceId);
            if (null == inputDevice)
                continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (!inputDevice.isEnabled())
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!inputDevice.isExternal())
                        continue;
                }
            }
            if (inputDevice.isVirtual()) {
                continue;
            }
            int controllerNumber = inputDevice.getControllerNumber();
            int productId = inputDevice.getProductId();
            int vendorId = inputDevice.getVendorId();
            int sources = inputDevice.getSources();

            Log.d("onInputDeviceQuery", String.format("controllerNumber: %d; productId: %d; vendorId: %d; sources: %d",
                    controllerNumber, productId, vendorId, sources));

            if (0 == controllerNumber && (0 == productId || 0 == vendorId))
                continue;

            if (((sources & 0x01000010) == 0x01000010 || (sources & 0x0401) == 0x0401) && controllerNumber > 0) {
                // The first match wins; the loop continues but later matches do not overwrite it.
                if (mJoystickName.equals("")) {
                    mJoystickName = inputDevice.getName().toLowerCase();
                    mDeviceID = deviceId;
                }
            }
        }
        return mJoystickName;
    }

    public int hasKey(int keyCode) {
        // Lazily finds a joystick when none is tracked. The result is -1 when there is still none,
        // otherwise 1 or 0 depending on whether the tracked device reports the key code.
        if(mDeviceID == 0) {
            getJoystickName();
        }
        if(mDeviceID == 0) return -1;
        InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        boolean[] hasKeys = iMgr.getInputDevice(mDeviceID).hasKeys(keyCode);
        return hasKeys[0]?1:0;
    }

    public int getJoystickProductId() {
        // Scans on its own, without the tracked mDeviceID and without the controller-number and id
        // filters. Each matching device overwrites productId, and a name containing one of the
        // listed substrings stops the loop. Example: a generic pad followed by a listed one
        // returns the listed one's id; two generic pads return the second one's id; no match
        // returns 0.
        InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        if (iMgr == null)
            return 0;
        int [] deviceIds = iMgr.getInputDeviceIds();
        int productId = 0;
        for(int deviceId : deviceIds){
            InputDevice inputDevice = iMgr.getInputDevice(deviceId);
            if (null == inputDevice)
                continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (!inputDevice.isEnabled())
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!inputDevice.isExternal())
                        continue;
                }
            }
            if (inputDevice.isVirtual()) {
                continue;
            }
            int sources = inputDevice.getSources();
            if ((sources & 0x01000010) == 0x01000010
                    || (sources & 0x0401) == 0x0401) {
                String joystickName = inputDevice.getName().toLowerCase();
                productId = inputDevice.getProductId();
                if (joystickName.contains("xbox")
                        || joystickName.contains("x-box")
                        || joystickName.contains("wireless controller")
                        || joystickName.contains("newgamepad")
                        || joystickName.contains("kishi")
                        || joystickName.contains("moga"))
                    break;
            }
        }
        return productId;
    }

    public boolean isBatteryCharging() {
        // Reads the static status kept by batteryReceiver; a full battery reports false.
        return mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    public int getNetworkType() {
        // Same result as networkReceiver computes, but on demand and without notifying native
        // code.
        int type = -1;
        ConnectivityManager connMgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (null != info) {
            type = info.getType();
        }
        return type;
    }

    public int getAudioSessionRouteStatus() {
        AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        // Defaults to 2 (speaker) and becomes 1 when any headset or Bluetooth output is on. It
        // only logs and returns; no route is changed and native code is not notified.
        int routeStatus = 2;
        if(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
            routeStatus = 1;
        }
        Log.d("AudioSession", String.format("routeStatus: %d", routeStatus));
        return routeStatus;
    }

    public boolean isSystemSilent() {
        // Refreshes mIsSilent from the music stream without notifying native code. If the query
        // fails, the previous value is returned.
        try {
            AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("volumeReceiver", String.format("curVolume: %d", curVolume));
            mIsSilent  = curVolume <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIsSilent;
    }

    public float getBrightness() {
        // The window override ranges from 0 to 1 and is negative when unset; in that case the
        // system setting is read and divided by 255. Example: a setting of 128 gives about 0.502.
        // If that read fails, the negative window value is returned.
        WindowManager.LayoutParams layoutParams = m_activity.getWindow().getAttributes();
        float brightness = layoutParams.screenBrightness;
        if (brightness < 0) {
            try {
                int systemBrightness = Settings.System.getInt(m_activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                if (-1 != systemBrightness) {
                    brightness = systemBrightness / 255f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("getBrightness", String.format("%f", brightness));
        return brightness;
    }

    public boolean queryInputDevice(int source) {
        // Returns true at the first filtered device that supports the requested source. Which id
        // gets recorded depends on the bits of the argument, not the device: 0x2002 & 0x0101 is 0,
        // so a mouse query records only mMouseID. Unlike the joystick scan, the controller-number
        // filter is not applied, and no native call is made here.
        InputManager iMgr = (InputManager)m_activity.getSystemService(Context.INPUT_SERVICE);
        int [] deviceIds = iMgr.getInputDeviceIds();
        for(int deviceId : deviceIds){
            InputDevice inputDevice = iMgr.getInputDevice(deviceId);
            if (null == inputDevice)
                continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (!inputDevice.isEnabled())
                    continue;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!inputDevice.isExternal())
                        continue;
                }
            }
            if (inputDevice.isVirtual()) {
                continue;
            }

            int sources = inputDevice.getSources();
            int keyboardType = inputDevice.getKeyboardType();
            String name = inputDevice.getName();
            Log.d("queryInputDevice", String.format("%d-%d-%s", sources, keyboardType, name));
            if (inputDevice.supportsSource(source)) {
                if ((source & 0x0101) == 0x0101 /*InputDevice.SOURCE_KEYBOARD*/) {
                    mKeyboardID = deviceId;
                }
                if ((source & 0x2002) == 0x2002 /*InputDevice.SOURCE_MOUSE*/
                        || (source & 0x20004) == 0x20004 /*InputDevice.SOURCE_MOUSE_RELATIVE*/) {
                    mMouseID = deviceId;
                }
                return true;
            }
        }
        return false;
    }

    public void setBrightness(final float brightness) {
        // Window attributes are changed on the UI thread. A value of 0 or less restores the system
        // brightness through BRIGHTNESS_OVERRIDE_NONE.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d("setBrightness", String.format("%f", brightness));
                    WindowManager.LayoutParams lp = m_activity.getWindow().getAttributes();
                    lp.screenBrightness = brightness <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness;
                    m_activity.getWindow().setAttributes(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public float getIlluminance() {
        Log.d("getIlluminance", String.format("%f", illuminance));
        return illuminance;
    }

    public float getSystemVolume() {
        // Returns the raw music-stream volume index as a float; it is not scaled to the stream's
        // maximum.
        int mode = AudioManager.STREAM_MUSIC;
        AudioManager audioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        float curVolume = audioManager.getStreamVolume(mode);
        return curVolume;
    }

    public void setIlluminance(float value) {
        illuminance = value;
    }

    public String getDeviceInfo() {
        // Result format is "manufacturer#model#cpu#cores#maxfreq#", with a trailing '#'. A field
        // that cannot be read is left empty, so the separators stay in place.
        String infoStr = "";
        infoStr += Build.MANUFACTURER + "#";
        infoStr += Build.MODEL + "#";

        String cpuStr = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            // Keeps the text after the first colon and its whitespace on the first cpuinfo line.
            // Example: "Processor : ARMv7 rev 1" gives "ARMv7 rev 1". A line without a colon
            // leaves cpuStr empty.
            String[] array = text.split(":\\s+", 2);
            if (array.length >= 2) {
                cpuStr = array[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        infoStr += cpuStr + "#";

        String coreStr = "";
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a single digit number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Counts directory entries matching the single-digit pattern, so cpu10 and higher are
            // not counted. A null listing throws here, is caught, and leaves coreStr empty.
            coreStr = String.format("%d", files.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        infoStr += coreStr + "#";

        String freqStr = "";
        try {
            String [] tmp = new String[2];
            tmp[0] = "/system/bin/cat";
            tmp[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            // Runs cat as a child process and keeps only the first line of its output; the process
            // is destroyed after reading.
            ProcessBuilder cmd = new ProcessBuilder(tmp);
            Process proc = cmd.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            freqStr = reader.readLine();
            reader.close();
            proc.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        infoStr += freqStr + "#";

        Log.d("getDeviceInfo", "DeviceInfo: " + infoStr);
        return infoStr;
    }

    public String getIpInfo() {
        // The result is "ip,netmask," followed by the MAC address when one is known. The IP part
        // is cached for 30 minutes; the MAC is cached for the life of the process once it is
        // non-null.
        String ipInfo = "";
        WifiInfo wifiInfo = null;
        boolean bDefaultIP = true;
        try {
            // 1000 * 60 * 30 = 1,800,000 ms, which fits in an int.
            if(System.currentTimeMillis() - last_get_ip_timestamp > 1000 * 60 * 30) {
                ip_address = null;
            }
            String ip = ip_address;
            if(ip != null) {
                ipInfo = ip;
                bDefaultIP = false;
            }
            if(bDefaultIP) {
                int ip_int = 0;
                ConnectivityManager connMgr = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Takes the first non-loopback IPv4 address of the first interface that has
                    // one, then leaves both loops. If none exists, only the fixed suffix is added.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        boolean rf = false;
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                String gg = inetAddress.getHostAddress();
                                ipInfo += gg;
                                rf = true;
                                break;
                            }
                        }
                        if(rf) {
                            break;
                        }
                    }
                    ipInfo += ",255.255.255.255,";
                } else {
                    WifiManager wm = (WifiManager) m_activity.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wm.getConnectionInfo();
                    ip_int = wifiInfo.getIpAddress();
                    String gg = String.format(Locale.US, "%d.%d.%d.%d", (ip_int & 0xff), (ip_int >> 8 & 0xff), (ip_int >> 16 & 0xff), (ip_int >> 24 & 0xff));
                    if (null != gg) {
                        ipInfo = ipInfo + gg;
                    }
                    ipInfo = ipInfo + ",";

                    DhcpInfo dhcpInfo = wm.getDhcpInfo();
                    gg = String.format(Locale.US, "%d.%d.%d.%d", (dhcpInfo.netmask & 0xff), (dhcpInfo.netmask >> 8 & 0xff), (dhcpInfo.netmask >> 16 & 0xff), (dhcpInfo.netmask >> 24 & 0xff));
                    if (null != gg) {
                        ipInfo = ipInfo + gg;
                    }
                    ipInfo = ipInfo + ",";
                }

                // The MAC is not part of the cached string; it is appended on every call below.
                ip_address = ipInfo;
                last_get_ip_timestamp = System.currentTimeMillis();
            }
            if(null == mac_address) {
                WifiManager wm = (WifiManager) m_activity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Reuses the connection info from the Wi-Fi branch when that branch ran on this
                // call.
                if(null == wifiInfo)
                    wifiInfo = wm.getConnectionInfo();
                String gg = wifiInfo.getMacAddress();
                if(null != gg) {
                    // When the connection info reports 02:00:00:00:00:00, the wlan0 interface's
                    // hardware bytes are read instead. If wlan0 is not found or has no bytes, the
                    // reported value itself is cached.
                    if(gg.equals("02:00:00:00:00:00"))
                    {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            if(intf.getName().equals("wlan0")) {
                                byte[] hardwareAddress = intf.getHardwareAddress();
                                if (null != hardwareAddress && hardwareAddress.length != 0) {
                                    StringBuilder buf = new StringBuilder();
                                    for (byte b : hardwareAddress) {
                                        // %02X formats each byte as two unsigned upper-case hex
                                        // digits; the trailing colon is removed after the loop.
                                        // Example: bytes 0x0A, 0xBC become "0A:BC:" and then
                                        // "0A:BC".
                                        buf.append(String.format("%02X:", b));
                                    }
                                    if (buf.length() > 0) {
                                        buf.deleteCharAt(buf.length() - 1);
                                    }
                                    gg = buf.toString();
                                    break;
                                }
                            }
                        }
                    }
                    mac_address = gg;
                }
            }
            if(mac_address != null) {
                ipInfo = ipInfo + mac_address;
            }
        } catch (Exception ex) {
            // On any exception the partly built string is still returned. If the failure happens
            // before the cache update, the next call retries.
            ex.printStackTrace();
        }
        Log.d("getIpInfo", ipInfo);
        return ipInfo;
    }

    public String getCountryCode() {
        TelephonyManager tManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the SIM country first and the default locale's country when that is empty.
        String country_number = tManager.getSimCountryIso();
        if (country_number.equals("")) {
            Log.d("getCountryCode", "Cannot find TELEPHONY and will use locale.");
            country_number = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language's case rules.
        country_number = country_number.toUpperCase(Locale.US);
        // Countries missing from the table fall through unchanged. Example: "us" becomes "US" and
        // then "1", while an unmapped "XX" is returned as "XX". An empty locale country returns
        // "".
        if(country_code.containsKey(country_number)) {
            country_number = country_code.get(country_number);
        }

        Log.d("getCountryCode", country_number);
        return country_number;
    }

    public String getCountryISOCode() {
        // Same source and fallback as getCountryCode, but the upper-case two-letter code is
        // returned without the dialing-code lookup.
        TelephonyManager tManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        String country_number = tManager.getSimCountryIso();
        if (country_number.equals("")) {
            Log.d("getCountryISOCode", "Cannot find TELEPHONY and will use locale.");
            country_number = Locale.getDefault().getCountry();
        }
        country_number = country_number.toUpperCase(Locale.US);
        Log.d("getCountryISOCode", country_number);
        return country_number;
    }

    public String getIspInfo() {
        // Returns the cached value when present. Otherwise it keeps the first five characters of
        // the subscriber id; a missing or shorter id, or an exception such as a missing
        // permission, leaves the fallback text, which is then cached too.
        String imsi = "Unknown ISP Info";

        if(phone_imsi != null) {
            return phone_imsi;
        }

        TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String s = tm.getSubscriberId();
            if (s != null && !s.equals("") && s.length() >= 5) {
                imsi = s.substring(0, 5);
            }
            Log.d("getIspInfo", imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        phone_imsi = imsi;
        return imsi;
    }

    public String getLanguage() {
        String language = Locale.getDefault().toString();
        if (language != null) return language;
        return "";
    }

    public String getRunningProcess() {
        // Names are joined with ';' and the trailing separator is removed. A list of one process
        // or fewer yields "". Example: processes a, b gives "a;b;" and then "a;b".
        String processList = "";
        try {
            ActivityManager activityMgr = (ActivityManager)m_activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityMgr.getRunningAppProcesses();
            if(list!=null && list.size()>1) {
                for(ActivityManager.RunningAppProcessInfo r : list) {
                    processList += String.format("%s;", r.processName);
                }
                if(processList.length() > 0) processList = processList.substring(0, processList.length() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return processList;
    }

    public String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        Log.d("getOsVersion", osVersion);
        return osVersion;
    }

    public String getOsProperty(String key) {
        String value = "";
        try {
            // Calls the static get(key, default) of android.os.SystemProperties through
            // reflection. The receiver argument is ignored for a static method. Missing keys and
            // reflection failures both return "".
            Class<?> de = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method ge = de.getMethod("get", String.class, String.class);
            value = (String)ge.invoke(de, key, "");
        }
        catch (Exception e)
        {
            Log.e("Messiah Platform","SystemProperties Exception");
        }
        return value;
    }

    public String getUDID() {
        String udid = null;
        // Try to read from saved device info:
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The value comes straight from the DeviceInfo singleton.
        udid = deviceInfo.getUdid();
        return udid;
    }

    public void setClipboardText(String text) {
        // Replaces the primary clip with a single plain-text item, using the mClipboard set in the
        // constructor.
        mClipboard.setPrimaryClip(ClipData.newPlainText("com.netease.@MESSIAH_ANDROID_CLIENT@", text));
    }

    public String getClipboardText() {
        // Returns null when there is no clip or the first item has no text; otherwise it returns
        // that item's text coerced to a string.
        String clipboardText = null;
        if(mClipboard.hasPrimaryClip()) {
            ClipData clipData = mClipboard.getPrimaryClip();
            if (null != clipData) {
                ClipData.Item item = clipData.getItemAt(0);
                if(null != item && null != item.getText()) {
                    clipboardText = item.coerceToText(m_activity).toString();
                }
            }
        }

        return clipboardText;
    }

    public String getCallingPackageName() {
        // The framework returns a package name only when this activity was started for a result,
        // and null otherwise.
        return m_activity.getCallingPackage();
    }

    public String getCallingApplicationName(String packageName) {
        // Returns null for a null or empty package and when the package cannot be found; errors
        // are only printed.
        String applicationName = null;
        if (packageName != null && !packageName.isEmpty()) {
            try {
                PackageManager pm = m_activity.getBaseContext().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                applicationName = pm.getApplicationLabel(ai).toString();
            } catch (PackageManager.NameNotFoundException e1) {
                System.out.println(e1.getMessage());
            } catch (Exception e2) {
                System.out.println(e2.getMessage());
            }
        }
        return applicationName;
    }

    public String getLaunchInfo() {
        String packageName = getCallingPackageName();
        String applicationName = getCallingApplicationName(packageName);

        // String concatenation turns missing parts into the text "null". Example: with no caller
        // the result is "null@null".
        return packageName + "@" + applicationName;
    }

    /**
     * Passed as the feature id to a vendor-specific reflective query below.
     */
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    /**
     * On API 28 and up, a notch means at least one cutout bounding rect; insets are null before
     * the view is attached, which gives false. Older versions try a chain of vendor probes
     * (reflection, a system property, a system feature) and return true at the first positive.
     * Each failed probe is logged and treated as false.
     */
    public boolean hasNotchInScreen() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = m_activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return ret;
            }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return ret;
            }
            List<Rect> rects = displayCutout.getBoundingRects();
            if (rects == null || rects.size() == 0) {
                return ret;
            } else {
                ret = true;
            }
        } else {
            //HUAWEI
            try {
                ClassLoader cl = m_activity.getClassLoader();
                Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                java.lang.reflect.Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (Boolean) get.invoke(HwNotchSizeUtil);
            } catch (ClassNotFoundException e) {
                Log.e("Messiah Platform", "hasNotchInScreen ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Messiah Platform", "hasNotchInScreen NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Messiah Platform", "hasNotchInScreen Exception");
            }
            if (ret) {
                return ret;
            }

            //XIAOMI
            try {
                // Reads an integer system property with default 0; only the value 1 counts as a
                // notch.
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                //参数类型
                Class<?>[] paramTypes = new Class<?>[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                java.lang.reflect.Method getInt = SystemProperties.getDeclaredMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String("ro.miui.notch");
                // The boxed 0 is the default that getInt returns when the property is unset.
                params[1] = new Integer(0);
                Integer result = (Integer) getInt.invoke(null, params);
                if (result == 1) {
                    ret = true;
                } else {
                    ret = false;
                }
            } catch (ClassNotFoundException e) {
                Log.e("Messiah Platform", "SystemProperties ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Messiah Platform", "SystemProperties.getInt NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Messiah Platform", "SystemProperties.getInt Exception");
            }
            if (ret) {
                return ret;
            }

            //vivo
            try {
                ClassLoader cl = m_activity.getClassLoader();
                Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
                java.lang.reflect.Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                ret = (Boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            } catch (Exception e) {
                Log.e("Messiah Platform", "FtFeature error");
            }
            if (ret) {
                return ret;
            }

            //OPPO
            PackageManager pm = m_activity.getPackageManager();
            // This probe is a plain system-feature query with no reflection, so it cannot throw
            // the reflection errors the other probes catch.
            if (pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                return true;
            }

            //MEIZU
            try {
                Class<?> MeizuFeature = Class.forName("flyme.config.FlymeFeature");
                java.lang.reflect.Field get = MeizuFeature.getDeclaredField("IS_FRINGE_DEVICE");
                // Reads a static boolean field, so get is passed null as the object.
                ret = (Boolean) get.get(null);
            } catch (Exception e) {
                Log.e("Messiah Platform", "get flyme.config.FlymeFeature Exception");
            }
            if (ret) {
                return ret;
            }
        }
        return ret;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own dimension resource by name; an id of 0 means it was not
        // found, and the height is then 0.
        int id = m_activity.getResources().getIdentifier("status_bar_height","dimen","android");
        return id > 0 ? m_activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public String getDisplayCutout() {
        // Returns "" below API 28 or when there are no insets or no cutout. Example: one rect
        // (400,0,680,80) with top inset 80 gives "bound:400,0,680,80#safe area:0,80,0,0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = m_activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets == null) return "";
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) return "";

            StringBuilder result = new StringBuilder();

            List<Rect> rects = displayCutout.getBoundingRects();
            for (Rect rect : rects) {
                result.append("bound:");
                result.append(rect.left);
                result.append(",");
                result.append(rect.top);
                result.append(",");
                result.append(rect.right);
                result.append(",");
                result.append(rect.bottom);
                result.append("#");
            }

            result.append("safe area:");
            result.append(displayCutout.getSafeInsetLeft());
            result.append(",");
            result.append(displayCutout.getSafeInsetTop());
            result.append(",");
            result.append(displayCutout.getSafeInsetRight());
            result.append(",");
            result.append(displayCutout.getSafeInsetBottom());
            return result.toString();
        }
        return "";
    }

    public int getInputViewLeftMargin(int type)
    {
        switch (type)
        {
            // Only type 4 can get a margin, and only when hasNotchInScreen reports a notch; every
            // other case returns 0.
            case 4:
                if (hasNotchInScreen())
                    return 70;
                break;
        }

        return 0;
    }

    /**
     * Allocated native heap in bytes, divided by 1024 and truncated to an int. Example: 5,000,000
     * bytes gives 4882.
     */
    public int getProcessNativeHeapSize() { return (int)(Debug.getNativeHeapAllocatedSize() / 1024L); }
}
