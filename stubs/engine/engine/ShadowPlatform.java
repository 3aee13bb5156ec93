/*
 * Native Platform methods here do nothing but add their class, method name and space-separated
 * arguments to Engine.calls; SetBatteryInfo(0.5f, true), for example, adds
 * "Platform.SetBatteryInfo 0.5 true".
 */
package engine;

import com.netease.messiah.Platform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Platform: records what Java hands it. */
@Implements(Platform.class)
public class ShadowPlatform {
    @Implementation
    protected static void Exit() {
        Engine.calls.add("Platform.Exit");
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Platform.NativeRegisterClass");
    }

    @Implementation
    protected static void SetScreenOrientation(int type) {
        Engine.calls.add("Platform.SetScreenOrientation " + type);
    }

    @Implementation
    protected static void OnPatcherAlert(int code) {
        Engine.calls.add("Platform.OnPatcherAlert " + code);
    }

    @Implementation
    protected static void OnPatcherRepair() {
        Engine.calls.add("Platform.OnPatcherRepair");
    }

    @Implementation
    protected static void OnEnterPip(boolean isInPictureInPictrueMode) {
        Engine.calls.add("Platform.OnEnterPip " + isInPictureInPictrueMode);
    }

    @Implementation
    protected static void OnVideoPlayEnd(String videofile) {
        Engine.calls.add("Platform.OnVideoPlayEnd " + videofile);
    }

    @Implementation
    protected static void OnFileUnzipped(String filename, boolean success) {
        Engine.calls.add("Platform.OnFileUnzipped " + filename + " " + success);
    }

    @Implementation
    protected static void OnSystemSilentChanged(boolean isSlient) {
        Engine.calls.add("Platform.OnSystemSilentChanged " + isSlient);
    }

    @Implementation
    protected static void OnRequestPermissionsResult(String permission, int result) {
        Engine.calls.add("Platform.OnRequestPermissionsResult " + permission + " " + result);
    }

    @Implementation
    protected static void SetBatteryInfo(float batteryRate, boolean isCharging) {
        Engine.calls.add("Platform.SetBatteryInfo " + batteryRate + " " + isCharging);
    }

    @Implementation
    protected static void SetNetworkType(int networkType) {
        Engine.calls.add("Platform.SetNetworkType " + networkType);
    }

    @Implementation
    protected static void SetAudioSessionRouteStatus(int newRouteStatus) {
        Engine.calls.add("Platform.SetAudioSessionRouteStatus " + newRouteStatus);
    }

    @Implementation
    protected static void SetInputDevice(int sources, boolean bIn) {
        Engine.calls.add("Platform.SetInputDevice " + sources + " " + bIn);
    }

    @Implementation
    protected static void SetJoystickStatus(String controllerName, int deviceId, int bIn) {
        Engine.calls.add("Platform.SetJoystickStatus " + controllerName + " " + deviceId + " " + bIn);
    }
}
