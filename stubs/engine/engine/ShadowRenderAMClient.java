/*
 * Native RenderAMClient methods here only log name and arguments to Engine.calls.
 */
package engine;

import com.prinovik.iris.mvdlibrary.RenderAMClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native side of RenderAMClient (libnative-mvd-render): records what Java hands it. */
@Implements(RenderAMClient.class)
public class ShadowRenderAMClient {
    @Implementation
    protected static void initJNILib() {
        Engine.calls.add("RenderAMClient.initJNILib");
    }

    @Implementation
    protected static void uninitJNILib() {
        Engine.calls.add("RenderAMClient.uninitJNILib");
    }

    @Implementation
    protected static void eventHandler(int eventCode) {
        Engine.calls.add("RenderAMClient.eventHandler " + eventCode);
    }
}
