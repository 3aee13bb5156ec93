package engine;

import com.netease.messiah.Photo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Photo: records what Java hands it. */
@Implements(Photo.class)
public class ShadowPhoto {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Photo.NativeRegisterClass");
    }
}
