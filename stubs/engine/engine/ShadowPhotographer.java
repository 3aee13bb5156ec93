package engine;

import com.netease.messiah.Photographer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Photographer: records what Java hands it. */
@Implements(Photographer.class)
public class ShadowPhotographer {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Photographer.NativeRegisterClass");
    }
}
