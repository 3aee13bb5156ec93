package engine;

import com.netease.messiah.SystemInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of SystemInterface: records what Java hands it. */
@Implements(SystemInterface.class)
public class ShadowSystemInterface {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("SystemInterface.NativeRegisterClass");
    }
}
