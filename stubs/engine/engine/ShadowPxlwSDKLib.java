package engine;

import com.prinovik.iris.mvdlibrary.PxlwSDKLib;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of PxlwSDKLib: records what Java hands it. */
@Implements(PxlwSDKLib.class)
public class ShadowPxlwSDKLib {
    /** When a test sets it, initNativeLib throws it, as a failing native init would. */
    public static RuntimeException initFailure;

    @Implementation
    protected static int initNativeLib() {
        Engine.calls.add("PxlwSDKLib.initNativeLib");
        if (initFailure != null) {
            throw initFailure;
        }
        return 0;
    }

    @Implementation
    protected static void uninitNativeLib() {
        Engine.calls.add("PxlwSDKLib.uninitNativeLib");
    }
}
