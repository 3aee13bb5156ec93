/*
 * Static entry point that loads the native render library when the class initializes, then on
 * Android R or later binds to a host Activity and creates the RenderAMClient and MVDView
 * singletons in load. The query and control methods read mRAMClient into a local and delegate to
 * it, returning a fixed default when it is null, which happens before load succeeds or after
 * unload. getActivity finds the engine's Activity by reflection when none was given, and the
 * screen and panel-fps methods depend on that Activity. load and unload are synchronized, but the
 * delegating methods take no lock.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxlwSDKLib {
    private static final String TAG = "PwSdkLib";
    /**
     * Set by load or getActivity and cleared by unload; the refresh-rate, screen-size and
     * panel-fps methods need it to be non-null.
     */
    public static Activity mActivity = null;
    /**
     * Engine class name used for the reflection lookup and passed to both client factories; unload
     * does not clear it.
     */
    public static String mEngineClassName = null;
    public static final String mEpicPlayerClassName = "com.epicgames.ue4.GameActivity";
    /**
     * Keeps load from running again until unload resets it.
     */
    private static boolean mLoaded = false;
    private static MVDView mMVDView = null;
    private static RenderAMClient mRAMClient = null;
    public static final String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";

    private static native int initNativeLib();

    private static native void uninitNativeLib();

    static {
        // Runs once on class initialization, so every native method can be called only after this
        // library has loaded.
        System.loadLibrary("native-mvd-render");
    }

    public static void load(Activity activity, String activityName) {
        // The view name defaults to "SurfaceView".
        load(activity, activityName, "SurfaceView");
    }

    public static synchronized void load(Activity activity, String activityName, String viewName) {
        // Calls made on versions before Android R, or made while already loaded, do nothing.
        if (!mLoaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "PxlwSDKLib.load(activity," + activityName + "," + viewName + ")");
            mActivity = activity;
            // A null name keeps the earlier mEngineClassName, which may itself be null, and that
            // value goes to both factories.
            if (activityName != null) {
                mEngineClassName = activityName;
                MVDView.mUnityPlayerClassName = activityName;
            }
            try {
                mRAMClient = RenderAMClient.getInstance(mEngineClassName);
                mMVDView = MVDView.getInstance(mEngineClassName);
                if (viewName != null) {
                    MVDView.mGameViewName = viewName;
                }
                // The return value of initNativeLib is ignored.
                initNativeLib();
            } catch (NoSuchMethodError e) {
                Log.i(TAG, e.getMessage());
                // Loaded despite the error only when it came from the native init, after both
                // clients were created.
                if (mRAMClient == null || mMVDView == null) {
                    return;
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                return;
            }
            mLoaded = true;
        }
    }

    public static void load(String activityName) {
        load(activityName, "SurfaceView");
    }

    /**
     * Sets the class name first so that getActivity can find the Activity by reflection. If
     * mActivity is already set, getActivity keeps it, and a failed lookup passes null on to load.
     */
    public static synchronized void load(String activityName, String viewName) {
        mEngineClassName = activityName;
        getActivity();
        load(mActivity, activityName, viewName);
    }

    /**
     * Tears down in reverse order: the native side first, then both clients are reset and dropped.
     * Only after that does load accept a new call.
     */
    public static synchronized void unload() {
        if (mLoaded) {
            Log.d(TAG, "PxlwSDKLib.unload");
            uninitNativeLib();
            mRAMClient.reset();
            mRAMClient = null;
            mMVDView.reset();
            mMVDView = null;
            mLoaded = false;
            mActivity = null;
        }
    }

    /**
     * Returns the cached Activity when one exists. Otherwise it tries a known static field for
     * Unity or Unreal engine classes, and after that any static Activity-typed field of the engine
     * class. Each failure is logged, and the method can return null.
     */
    public static Activity getActivity() {
        if (mActivity == null && mEngineClassName != null) {
            try {
                Class<?> playerClass = Class.forName(mEngineClassName);
                Activity activity = null;
                if (mEngineClassName.equals(mUnityPlayerClassName)) {
                    // The Unity field is read without setAccessible, so it must be public; if it
                    // is not, the IllegalAccessException is logged. For a static field, the
                    // argument to get is ignored.
                    activity = (Activity) playerClass.getDeclaredField("currentActivity").get(playerClass);
                } else if (mEngineClassName.equals(mEpicPlayerClassName)) {
                    Field field = playerClass.getDeclaredField("_activity");
                    field.setAccessible(true);
                    activity = (Activity) field.get(playerClass);
                }
                // Any other class name reaches this line with null and falls through to the
                // generic scan.
                mActivity = activity;
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "ClassNotFoundException:" + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "IllegalAccessException:" + e);
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "NoSuchFieldException:" + e);
            }
        }
        // Fall back to the first static Activity field of the engine class.
        if (mActivity == null && mEngineClassName != null) {
            try {
                Field[] classFields = Class.forName(mEngineClassName).getDeclaredFields();
                for (Field field : classFields) {
                    try {
                        int modifiers = field.getModifiers();
                        Class<?> clazz = field.getType();
                        // Matches static fields whose type is Activity or a subclass. The first
                        // match in getDeclaredFields order wins, and Java does not define that
                        // order.
                        if (Modifier.isStatic(modifiers) && Activity.class.isAssignableFrom(clazz)) {
                            field.setAccessible(true);
                            // If the field holds null, mActivity stays null, but the loop still
                            // stops here.
                            mActivity = (Activity) field.get(null);
                            Log.d(TAG, mEngineClassName + ":" + field.getName() + " is an Activity");
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        Log.d(TAG, "IllegalAccessException:" + e);
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException:" + e);
                    } catch (NoSuchMethodError e) {
                        Log.d(TAG, "NoSuchMethodError:" + e);
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "ClassNotFoundException:" + e);
            }
        }
        return mActivity;
    }

    public static boolean checkDeviceCapability() {
        // Returns false before Android R, or when no client exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        RenderAMClient renderAMClient = mRAMClient;
        return renderAMClient != null && renderAMClient.checkDeviceCapability();
    }

    public static boolean isSupportGameFrc() {
        RenderAMClient renderAMClient = mRAMClient;
        return renderAMClient != null && renderAMClient.isSupportGameFrc();
    }

    public static boolean isSupportGameFrcMode(int mode) {
        RenderAMClient renderAMClient = mRAMClient;
        return renderAMClient != null && renderAMClient.isSupportGameFrcMode(mode);
    }

    public static int getDeviceWorkMode() {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            // Returns 0 when the SDK is not loaded.
            return renderAMClient.getIrisHwSt();
        }
        return 0;
    }

    public static boolean isSupportSuperResolution() {
        RenderAMClient renderAMClient = mRAMClient;
        return renderAMClient != null && renderAMClient.isSupportSuperResolution();
    }

    public static int turnOnSuperResolution() {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            return renderAMClient.turnOnSuperResolution();
        }
        // Returns -1 when the SDK is not loaded, the same value as EventValue.ERROR.
        return -1;
    }

    public static int turnOffSuperResolution() {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            return renderAMClient.turnOffSuperResolution();
        }
        return -1;
    }

    public static void setDeviceCommand(String command) {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            renderAMClient.setDeviceCommand(command);
        }
    }

    public static int queryChipCapability() {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            return renderAMClient.queryChipCapability();
        }
        return 0;
    }

    public static int getRaApiVersion() {
        RenderAMClient renderAMClient = mRAMClient;
        if (renderAMClient != null) {
            return renderAMClient.getRaApiVersion();
        }
        // Returns 1 when the SDK is not loaded.
        return 1;
    }

    public static String getDeviceCommand(String command) {
        RenderAMClient renderAMClient = mRAMClient;
        String result = renderAMClient != null ? renderAMClient.getDeviceCommand(command) : null;
        // Never returns null: a missing client or a null reply both become "".
        return result != null ? result : "";
    }

    public static float getScreenRefreshRate() {
        Activity activity = mActivity;
        if (activity == null) {
            return 0.0f;
        }
        // Android R and later read the Activity's own display; older versions use the default
        // display from WindowManager. The method returns 0.0f without an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getDisplay().getRefreshRate();
        }
        return ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
    }

    public static Point getPhysicalScreenSize(Context context) {
        Point point = new Point();
        // With a null context the point stays (0, 0). getRealSize reports the full display size
        // without subtracting system decorations.
        if (context != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    public static String getSystemProperty(String propName) {
        String result = null;
        try {
            // Reaches the hidden SystemProperties.get(String) through reflection. Any failure,
            // including a null result, returns null.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            result = method.invoke(null, propName).toString();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Expects a reply such as {"panel_fps":[60,90,120]} and searches the array in order; for fps
     * 90 the search stops at index 1 and returns true. An empty reply returns false, and so does
     * malformed JSON, a missing key or a non-integer entry; each of these parse failures is
     * logged.
     */
    public static boolean isPanelFpsSupported(int fps) {
        boolean isSupportRefreshRate = false;
        String supportList = getDeviceCommand("panel-fps-support-list");
        if (supportList != null && !supportList.isEmpty()) {
            try {
                JSONObject reply = new JSONObject(supportList);
                JSONArray panelFpsList = reply.getJSONArray("panel_fps");
                int i = 0;
                while (true) {
                    if (i >= panelFpsList.length()) {
                        break;
                    } else if (panelFpsList.getInt(i) != fps) {
                        i++;
                    } else {
                        isSupportRefreshRate = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "isSupportPanelFPS error:" + e.getMessage());
            }
        }
        return isSupportRefreshRate;
    }

    public static void setPanelFps(int gameFps, int panelFps) {
        if (mActivity == null) {
            return;
        }
        // The default request is a context release with this package as owner. A positive panelFps
        // replaces it with a prepare request: setPanelFps(60, 120) sends game_fps 60 and panel_fps
        // 120. Zero or negative values release. Without an Activity, nothing is sent.
        String jsonData = "{\"context_release_request\":{\"version\":1,\"owner\":\"" + mActivity.getPackageName() + "\",\"reason\":\"free\",\"reserved1\":\"none\",\"reserved2\":\"none\"}}";
        if (panelFps > 0) {
            jsonData = "{\"context_prepare_request\":{\"version\":1,\"owner\":\"" + mActivity.getPackageName() + "\",\"game_fps\":" + gameFps + ",\"panel_fps\":" + panelFps + ",\"sw_vsync_suppress\":\"false\",\"hw_vsync_suppress\":\"false\",\"reason\":\"eMEMC\",\"reserved1\":\"none\",\"reserved2\":\"none\"}}";
        }
        setDeviceCommand(jsonData);
    }

    public static int getScreenWidth() {
        // Returns 0 when mActivity is null, because getPhysicalScreenSize then leaves the point at
        // (0, 0).
        return getPhysicalScreenSize(mActivity).x;
    }

    public static int getScreenHeight() {
        return getPhysicalScreenSize(mActivity).y;
    }
}
