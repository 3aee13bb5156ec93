/*
 * Each callback the Java side passes to the engine is only appended to Engine.calls as its name
 * and arguments joined by spaces; no native code runs and nothing answers back.
 */
package engine;

import com.netease.messiah.Channel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Channel: records what Java hands it. */
@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Channel.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnInitialized() {
        Engine.calls.add("Channel.NativeOnInitialized");
    }

    @Implementation
    protected static void NativeOnLogin() {
        Engine.calls.add("Channel.NativeOnLogin");
    }

    @Implementation
    protected static void NativeOnLogout() {
        Engine.calls.add("Channel.NativeOnLogout");
    }

    @Implementation
    protected static void NativeOnProtocolFinish(int show) {
        Engine.calls.add("Channel.NativeOnProtocolFinish " + show);
    }

    @Implementation
    protected static void NativeOnMobileVerify(String code, String message) {
        Engine.calls.add("Channel.NativeOnMobileVerify " + code + " " + message);
    }

    @Implementation
    protected static void NativeOnPharosHarbor(String info) {
        Engine.calls.add("Channel.NativeOnPharosHarbor " + info);
    }

    @Implementation
    protected static void NativeOnPharosProbe(String info) {
        Engine.calls.add("Channel.NativeOnPharosProbe " + info);
    }

    @Implementation
    protected static void NativeOnPharosQos(String info) {
        Engine.calls.add("Channel.NativeOnPharosQos " + info);
    }

    @Implementation
    protected static void NativeOnJoystickEvent(int keycode, float value, float phase) {
        Engine.calls.add("Channel.NativeOnJoystickEvent " + keycode + " " + value + " " + phase);
    }

    @Implementation
    protected static void NativeOnPaymentClosed(String orderid, int status) {
        Engine.calls.add("Channel.NativeOnPaymentClosed " + orderid + " " + status);
    }

    @Implementation
    protected static void NativeOnWebViewCallback(String callName, String data) {
        Engine.calls.add("Channel.NativeOnWebViewCallback " + callName + " " + data);
    }

    @Implementation
    protected static void NativeOnLoginDoneWithDetail(int code) {
        Engine.calls.add("Channel.NativeOnLoginDoneWithDetail " + code);
    }

    @Implementation
    protected static void NativeOnQueryAvailableInviteesCallback(String result) {
        Engine.calls.add("Channel.NativeOnQueryAvailableInviteesCallback " + result);
    }

    @Implementation
    protected static void NativeOnQueryFriendListCallback(String result) {
        Engine.calls.add("Channel.NativeOnQueryFriendListCallback " + result);
    }

    @Implementation
    protected static void NativeOnQueryFriendListInGameCallback(String result) {
        Engine.calls.add("Channel.NativeOnQueryFriendListInGameCallback " + result);
    }

    @Implementation
    protected static void NativeOnQueryMyAccountCallback(String result) {
        Engine.calls.add("Channel.NativeOnQueryMyAccountCallback " + result);
    }

    @Implementation
    protected static void NativeOnExtendFunc(String data) {
        Engine.calls.add("Channel.NativeOnExtendFunc " + data);
    }

    @Implementation
    protected static void NativeOnCreateQRCodeCallback(String result) {
        Engine.calls.add("Channel.NativeOnCreateQRCodeCallback " + result);
    }

    @Implementation
    protected static void NativeOnScanQRCodeCallback(String result) {
        Engine.calls.add("Channel.NativeOnScanQRCodeCallback " + result);
    }

    @Implementation
    protected static void NativeOnOpenExitViewFail() {
        Engine.calls.add("Channel.NativeOnOpenExitViewFail");
    }

    @Implementation
    protected static void NativeOnDarenUpdated() {
        Engine.calls.add("Channel.NativeOnDarenUpdated");
    }

    @Implementation
    protected static void NativeOnEncodePNGCallback(String reqcode) {
        Engine.calls.add("Channel.NativeOnEncodePNGCallback " + reqcode);
    }

    @Implementation
    protected static void NativeOnDownloadProgress(String progress) {
        Engine.calls.add("Channel.NativeOnDownloadProgress " + progress);
    }

    /**
     * The bytes are recorded as text decoded with the default charset, and a null array shows as
     * "null"; size is recorded as given, with no check against the array's length.
     */
    @Implementation
    protected static void NativeOnDownloadFinish(String result, int size, byte[] data, boolean isMainThread) {
        Engine.calls.add("Channel.NativeOnDownloadFinish " + result + " " + size + " " + Engine.str(data) + " " + isMainThread);
    }

    @Implementation
    protected static void NativeOnTestFairyTakeScreenshot(String content) {
        Engine.calls.add("Channel.NativeOnTestFairyTakeScreenshot " + content);
    }

    @Implementation
    protected static void NativeOnTakeScreenShotCallback(String imagePath) {
        Engine.calls.add("Channel.NativeOnTakeScreenShotCallback " + imagePath);
    }

    @Implementation
    protected static void NativeOnClipImageCallback(String imagePath) {
        Engine.calls.add("Channel.NativeOnClipImageCallback " + imagePath);
    }

    @Implementation
    protected static void NativeOnSaveImageToAlbumCallback(boolean isSuccess, int code) {
        Engine.calls.add("Channel.NativeOnSaveImageToAlbumCallback " + isSuccess + " " + code);
    }

    @Implementation
    protected static void NativeOnReviewResult(int reqCode, String jsonObject) {
        Engine.calls.add("Channel.NativeOnReviewResult " + reqCode + " " + jsonObject);
    }

    @Implementation
    protected static void NativeOnQuerySkuDetailCallback(String data) {
        Engine.calls.add("Channel.NativeOnQuerySkuDetailCallback " + data);
    }
}
