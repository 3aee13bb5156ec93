/*
 * Bridges the game's native code to a crash-reporting kit. The constructor only stores the
 * Activity. initialize() publishes the object as the static instance, collects device info and
 * reads the project id, app key and engine version through native calls on the asset manager. Only
 * when at least one of those three is non-empty does it configure and start the kit and set
 * isInitialized; NativeRegisterClass runs on both paths. Later parameter and report calls, from
 * any thread, are dropped until isInitialized is true. Otherwise each is wrapped in a small
 * Runnable posted to the UI thread, and that Runnable calls the kit.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.Map;

public class Dump {

    private final String TAG = "Messiah Dump";
    private Activity m_activity;

    /**
     * Static, so it is shared by every Dump. It becomes true only at the end of a configured
     * initialize(), and every setter, post and device-info getter checks it first.
     */
    public static boolean isInitialized = false;
    /**
     * Assigned in initialize(), not in the constructor, so a constructed but uninitialized Dump is
     * not reachable through getInstance().
     */
    public static Dump instance = null;

    /**
     * Returns null, after logging it, until some Dump has run initialize().
     */
    static public Dump getInstance()
    {
        Log.d("Messiah Dump", "getInstance");

        if (instance == null)
        {
            Log.d("Messiah Dump", "instance is null");
        }
        return instance;
    }

    public Dump(Activity activity) {
        m_activity = activity;
    }

    public void initialize() {
        instance = this;

        AssetManager assetManager = m_activity.getAssets();
        // The context is set before collectDeviceInfo so the collection has an Activity to read
        // from, and getDeviceInfo later reads the same singleton.
        DeviceInfo.getInstance().setCtx(m_activity);
        DeviceInfo.getInstance().collectDeviceInfo();

        // All three values come from native code reading the app's assets; together they decide
        // whether crash reporting is configured at all.
        String projectId = NativeGetProjectId(assetManager);
        String appKey = NativeGetAppKey(assetManager);
        String engineVersion = NativeGetEngineVersion(assetManager);

        // With all three empty the kit is never started and isInitialized stays false. Every later
        // setEntityParam, setBranch, post, setResVersion and getDeviceInfo then returns without
        // effect, yet native registration still happens so native calls into this class can be
        // made.
        if (projectId.equals("") && appKey.equals("") && engineVersion.equals("")) {
            // crash reporting not configured
            NativeRegisterClass();
            return;
        }

        String uploadUrl = NativeGetUploadUrl(assetManager);
        String configUrl = NativeGetConfigUrl(assetManager);
        Log.d("Messiah Dump", projectId);
        Log.d("Messiah Dump", appKey);
        Log.d("Messiah Dump", engineVersion);
        Log.d("Messiah Dump", uploadUrl);
        Log.d("Messiah Dump", configUrl);


        NTCrashHunterKit.sharedKit().init(m_activity);
        NTCrashHunterKit.sharedKit().setParam("project", projectId);
        NTCrashHunterKit.sharedKit().setParam("appkey", appKey);
        // Placeholder until setResVersion or setEntityParam("resVersion", ...) replaces it.
        NTCrashHunterKit.sharedKit().setParam("res_version", "N/A");
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);
        NTCrashHunterKit.sharedKit().setParam("crash_throwable", "false");
        // An empty URL skips the call and leaves whatever upload URL or config host the kit
        // already uses.
        if (!uploadUrl.equals(""))NTCrashHunterKit.sharedKit().setUrl(uploadUrl);
        if (!configUrl.equals(""))NTCrashHunterKit.sharedKit().setHost(configUrl);
        String uploadFileDir = NTCrashHunterKit.sharedKit().getUploadFileDir();
        Log.d("Messiah Dump", "AppDump uploadFileDir: ");
        Log.d("Messiah Dump", uploadFileDir);

        // Points the kit at native_dump_callback inside libGame.so, the library loaded by this
        // class's static block.
        NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", "libGame.so");
        NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "native_dump_callback");
        NTCrashHunterKit.sharedKit().startHuntingCrash();

        // Set only after hunting has started, so queued posts cannot reach the kit before it is
        // running.
        isInitialized = true;
        NativeRegisterClass();
    }

    /**
     * crash report param callback
     */
    public void setEntityParam(String key, String param) {
        if (!isInitialized) {
            return;
        }
        // runOnUiThread runs the Runnable at once when the caller is already on the UI thread and
        // queues it otherwise, so kit calls happen on the UI thread in the order they were made.
        m_activity.runOnUiThread(new EntityParamRunnable(key, param));
    }

    /**
     * crash report setbranch
     */
    public void setBranch(String branch) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new SetBranchRunnable(branch));
    }

    /**
     * crash report scripterror callback
     */
    public void postScriptError(String msg, String traceback) {
        if (!isInitialized) {
            return;
        }
        // The message becomes the base of the report's file name and the traceback its content;
        // see PostScriptErrorRunnable.
        m_activity.runOnUiThread(new PostScriptErrorRunnable(msg, traceback));
    }

    public void postScriptErrorWithIdentifier(String identifier, String traceback) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
    }

    /**
     * @param title will be used to save as filename
     * crash report other callback
     */
    public void postOther(String title, String msg) {
        Log.d("Messiah Dump", "postOther");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherRunnable(title, msg));
    }

    public void postOtherWithIdentifier(String identifier, String msg) {
        Log.d("Messiah Dump", "postOtherWithIdentifier");
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
    }

    /**
     * res_version
     */
    public void setResVersion(String m_resVersion) {
        if (!isInitialized) {
            return;
        }
        m_activity.runOnUiThread(new SetResVersionRunnable(m_resVersion));
    }

    /**
     * Returns "" when not initialized or when anything throws. On devices reporting the Chromebook
     * management feature the suffix is appended, so "abc" becomes "abc@chromebook"; a null string
     * from DeviceInfo becomes "" first.
     */
    public String getDeviceInfo() {
        if (!isInitialized) {
            return "";
        }
        try {
            String deviceInfo = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
            if (deviceInfo == null) {
                deviceInfo = "";
            }
            PackageManager packageManager = m_activity.getPackageManager();
            if(packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
                deviceInfo += "@chromebook";
            }
            return deviceInfo;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Unlike getDeviceInfo, returns null (not an empty map) when not initialized or on an
     * exception, so callers must handle null.
     */
    public Map<String, String> getDeviceInfoDict() {
        Map<String, String> deviceInfoDict = null;
        if (!isInitialized) {
            return deviceInfoDict;
        }
        try {
            deviceInfoDict = DeviceInfo.getInstance().getDeviceInfo();
        }catch (Exception e){
            return deviceInfoDict;
        }
        return deviceInfoDict;
    }

    public class EntityParamRunnable implements Runnable {
        String _key;
        String _param;

        public EntityParamRunnable(String key, String param) {
            _key = key;
            _param = param;
        }

        @Override
        public void run() {
            // Renames a few camelCase keys to the kit's names: userName becomes username,
            // serverName server_name, resVersion res_version. "info" and "uid" keep their names
            // and any other key passes through unchanged; for example ("serverName", "s1") sets
            // server_name to s1.
            if (_key.equals("info")) {
                NTCrashHunterKit.sharedKit().setParam("info", _param);
            } else if (_key.equals("uid")) {
                NTCrashHunterKit.sharedKit().setParam("uid", _param);
            } else if (_key.equals("userName")) {
                NTCrashHunterKit.sharedKit().setParam("username", _param);
            } else if (_key.equals("serverName")) {
                NTCrashHunterKit.sharedKit().setParam("server_name", _param);
            } else if (_key.equals("resVersion")) {
                NTCrashHunterKit.sharedKit().setParam("res_version", _param);
            } else {
                NTCrashHunterKit.sharedKit().setParam(_key, _param);
            }
        }
    }

    public class SetBranchRunnable implements Runnable {
        /**
         * Holds the branch name despite the field's name.
         */
        String _key;

        public SetBranchRunnable(String key) {
            _key = key;
        }

        @Override
        public void run() {
            NTCrashHunterKit.sharedKit().setBranch(_key);
        }
    }

    public class PostScriptErrorRunnable implements Runnable {
        String _filename;
        String _traceback;

        public PostScriptErrorRunnable(String filename, String traceback) {
            _filename = filename;
            _traceback = traceback;
        }

        @Override
        public void run() {
            Log.d("Messiah Dump", "postScriptError");
            // The file name is the message plus ".script", so "boom" gives "boom.script"; the
            // traceback is the file content and the report goes out under SCRIPT_ERROR.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _filename + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null,
                    "SCRIPT_ERROR");
        }

    }

    public class PostScriptErrorWithIdentifierRunnable implements Runnable {
        String _identifier;
        String _traceback;

        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
            _traceback = traceback;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d("Messiah Dump", "postScriptErrorWithIdentifier");
            // Same path as PostScriptErrorRunnable; only the log text and the source of the file
            // name differ.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _identifier + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null,
                    "SCRIPT_ERROR");
        }

    }

    public class PostOtherRunnable implements Runnable {
        String _title;
        String _msg;

        public PostOtherRunnable(String title, String msg) {
            _title = title;
            _msg = msg;
        }

        @Override
        public void run() {
            Log.d("Messiah Dump", "postOther");
            // Name gets ".other" and the report is posted under the OTHER category; e.g. title
            // "net" yields "net.other".
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _title + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    public class PostOtherWithIdentifierRunnable implements Runnable {
        String _identifier;
        String _msg;

        public PostOtherWithIdentifierRunnable(String identifier, String msg) {
            _msg = msg;
            _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d("Messiah Dump", "postOtherWithIdentifier");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(
                    _identifier + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    public class SetResVersionRunnable implements Runnable {
        String _resVersion;

        public SetResVersionRunnable(String m_resVersion) {
            _resVersion = m_resVersion;
        }

        @Override
        public void run() {
            Log.d("Messiah Dump", "setResVersion");
            // Same effect as setEntityParam("resVersion", ...), which maps to the same kit key.
            NTCrashHunterKit.sharedKit().setParam("res_version", _resVersion);
        }
    }

    /**
     * Not gated by isInitialized and not posted to the UI thread; it asks the kit directly on the
     * caller's thread.
     */
    public String getDumpUploadDir(){
        return NTCrashHunterKit.sharedKit().getUploadFileDir();
    }

    public static native void NativeRegisterClass();

    public static native String NativeGetProjectId(AssetManager assetMgr);

    public static native String NativeGetAppKey(AssetManager assetMgr);

    public static native String NativeGetUploadUrl(AssetManager assetMgr);

    public static native String NativeGetConfigUrl(AssetManager assetMgr);

    public static native String NativeGetEngineVersion(AssetManager assetMgr);

    public static native String NativeGetScriptStack();

    static {
        // Runs once when the class is initialized, before any native method here can be called;
        // c_shared is loaded before Game.
        System.loadLibrary("c_shared");
        System.loadLibrary("Game");
    }
}
