package engine;

import com.netease.messiah.Sound;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Sound: records what Java hands it. */
@Implements(Sound.class)
public class ShadowSound {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Sound.NativeRegisterClass");
    }
}
