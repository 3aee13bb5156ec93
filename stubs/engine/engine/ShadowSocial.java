package engine;

import com.netease.messiah.Social;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Social: records what Java hands it. */
@Implements(Social.class)
public class ShadowSocial {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Social.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnShareEnd(int app_type, int succ, String msg) {
        Engine.calls.add("Social.NativeOnShareEnd " + app_type + " " + succ + " " + msg);
    }
}
