/*
 * Extends ShadowActivity so that Robolectric's Activity shadow still applies to this activity,
 * while the engine hooks below only record.
 */
package engine;

import android.view.Surface;
import com.netease.game.MessiahNativeActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stand-in for the native engine's side of MessiahNativeActivity: records what Java hands it. */
@Implements(MessiahNativeActivity.class)
public class ShadowMessiahNativeActivity extends ShadowActivity {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("MessiahNativeActivity.NativeRegisterClass");
    }

    @Implementation
    protected void NativeOnSurfaceCreated(Surface surface, int width, int height) {
        Engine.calls.add("MessiahNativeActivity.NativeOnSurfaceCreated " + surface + " " + width + " " + height);
    }

    @Implementation
    protected void NativeOnSurfaceDestroyed(Surface surface) {
        Engine.calls.add("MessiahNativeActivity.NativeOnSurfaceDestroyed " + surface);
    }

    @Implementation
    protected void NativeRegisterActivity() {
        Engine.calls.add("MessiahNativeActivity.NativeRegisterActivity");
    }

    @Implementation
    protected void NativeOnOrientationChanging(int targetOrientation) {
        Engine.calls.add("MessiahNativeActivity.NativeOnOrientationChanging " + targetOrientation);
    }

    @Implementation
    protected void NativeOnGlobalLayoutChanged(int rootViewWidth, int rootViewHeight, boolean isInMultiWindowMode) {
        Engine.calls.add("MessiahNativeActivity.NativeOnGlobalLayoutChanged " + rootViewWidth + " " + rootViewHeight + " " + isInMultiWindowMode);
    }
}
