/*
 * Native Push methods here only log name and arguments to Engine.calls.
 */
package engine;

import com.netease.messiah.Push;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Push: records what Java hands it. */
@Implements(Push.class)
public class ShadowPush {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Push.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnRegistered(boolean success, String deviceid) {
        Engine.calls.add("Push.NativeOnRegistered " + success + " " + deviceid);
    }

    @Implementation
    protected static void NativeOnPushNotification(String msg) {
        Engine.calls.add("Push.NativeOnPushNotification " + msg);
    }
}
