package engine;

import com.netease.messiah.CCLive;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of CCLive: records what Java hands it. */
@Implements(CCLive.class)
public class ShadowCCLive {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("CCLive.NativeRegisterClass");
    }
}
