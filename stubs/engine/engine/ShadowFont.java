package engine;

import com.netease.messiah.Font;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Font: records what Java hands it. */
@Implements(Font.class)
public class ShadowFont {
    @Implementation
    protected static void nativeInitBitmapDC(int width, int height, byte[] buf) {
        Engine.calls.add("Font.nativeInitBitmapDC " + width + " " + height + " " + buf.length);
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Font.NativeRegisterClass");
    }
}
