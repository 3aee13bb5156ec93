package engine;

import com.netease.messiah.Haptics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Haptics: records what Java hands it. */
@Implements(Haptics.class)
public class ShadowHaptics {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Haptics.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnPlayerStateChanged(int stateId) {
        Engine.calls.add("Haptics.NativeOnPlayerStateChanged " + stateId);
    }

    @Implementation
    protected static void NativeOnPlayerSeekCompleted(int cbId) {
        Engine.calls.add("Haptics.NativeOnPlayerSeekCompleted " + cbId);
    }

    /**
     * Always 0 here for any callback id, and the duration below likewise.
     */
    @Implementation
    protected static int NativeOnGetCurrentPosition(int cbId) {
        Engine.calls.add("Haptics.NativeOnGetCurrentPosition " + cbId);
        return 0;
    }

    @Implementation
    protected static int NativeOnGetDuration(int cbId) {
        Engine.calls.add("Haptics.NativeOnGetDuration " + cbId);
        return 0;
    }
}
