package engine;

import android.content.res.AssetManager;
import com.netease.messiah.Dump;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of Dump: records what Java hands it. */
@Implements(Dump.class)
public class ShadowDump {
    /** The crash-reporting settings the engine answers; "" (not configured) unless a test sets them. */
    public static String projectId = "", appKey = "", engineVersion = "", uploadUrl = "", configUrl = "";

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.calls.add("Dump.NativeRegisterClass");
    }

    /**
     * The asset manager is ignored; each of these getters answers the matching static field above.
     */
    @Implementation
    protected static String NativeGetProjectId(AssetManager assetMgr) {
        Engine.calls.add("Dump.NativeGetProjectId");
        return projectId;
    }

    @Implementation
    protected static String NativeGetAppKey(AssetManager assetMgr) {
        Engine.calls.add("Dump.NativeGetAppKey");
        return appKey;
    }

    @Implementation
    protected static String NativeGetUploadUrl(AssetManager assetMgr) {
        Engine.calls.add("Dump.NativeGetUploadUrl");
        return uploadUrl;
    }

    @Implementation
    protected static String NativeGetConfigUrl(AssetManager assetMgr) {
        Engine.calls.add("Dump.NativeGetConfigUrl");
        return configUrl;
    }

    @Implementation
    protected static String NativeGetEngineVersion(AssetManager assetMgr) {
        Engine.calls.add("Dump.NativeGetEngineVersion");
        return engineVersion;
    }

    /**
     * Always answers an empty string, whatever the script state.
     */
    @Implementation
    protected static String NativeGetScriptStack() {
        Engine.calls.add("Dump.NativeGetScriptStack");
        return "";
    }
}
