/*
 * Main game activity: it loads the native libraries, builds the platform helper objects once in
 * onCreate, and keeps them in static fields so the static methods the native side calls can reach
 * them through the shared instance. It forwards lifecycle, intent, activity-result and permission
 * callbacks to those helpers. It reports orientation, display and layout changes to native code.
 * It copies packaged assets and OBB contents into a chosen data directory, and it indexes OBB
 * archives by entry offset. Most static entry points assume onCreate has already set instance, and
 * lazy flags such as obbInit, obbMpkInit, playAssetInfoInit and deviceInfoGuard make their first
 * call do the setup.
 */
package com.netease.game;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.netease.messiah.ApiHelper;
import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.ForegroundService;
import com.netease.messiah.Haptics;
import com.netease.messiah.MessiahEditText;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.R;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.prinovik.iris.mvdlibrary.PxlwSDKLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result callback and SensorEventListener so that permission answers and
 * light-sensor readings are delivered straight to this activity.
 */
public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener
{
	private static String TAG = "Messiah Native Activity";
	public static native void NativeRegisterClass();
	public native void NativeOnSurfaceCreated(Surface surface, int width, int height);
	public native void NativeOnSurfaceDestroyed(Surface surface);

	public native void NativeRegisterActivity();
	public native void NativeOnOrientationChanging(int targetOrientation);
	public native void NativeOnGlobalLayoutChanged(int rootViewWidth, int rootViewHeight, boolean isInMultiWindowMode);

	static {
		// Both libraries are loaded when the class is initialised, so the native methods declared
		// above are bound before onCreate runs.
		System.loadLibrary("c_shared");
		System.loadLibrary("Game");
	}

	/**
	 * Holds a placeholder until onCreate overwrites it with the real target SDK. queryPermission
	 * relies on that value to choose between ActivityCompat and PermissionChecker.
	 */
	private static int targetSdkVersion = 19;

	private static Haptics haptics = null;
	private static Channel channel = null;
	private static Dump dump = null;
	private static Platform platform = null;
	private static SystemInterface systemInterface = null;
	private static MessiahWebView webview = null;
	private static MessiahEditText editText = null;
	private static CCChat ccChat = null;
	private static MessiahSpeechRecognizer speechRecognizer = null;
	private static CCLive ccLive = null;
	private static Photo photo = null;
	private static Photographer photographer = null;
	private static Sound sound = null;
	private static Font font = null;
	private static Social social = null;
	private static Push push = null;
	private static Record record = null;
	/**
	 * Set in onCreate before any helper or listener is created. Every static method dereferences
	 * it, so none of them may be called before onCreate.
	 */
	private static MessiahNativeActivity instance = null;
	/**
	 * Chooses which buttons ShowPatcherAlertRunnable builds. It changes only through
	 * setPatcherAlertStyle.
	 */
	private static EAlertStyle alertStyle = EAlertStyle.CONFIRM_CANCEL;

	private static SensorManager sensorManager;
	private static Sensor illuminanceSensor;

	private static AlertDialog alertdialog = null;
	/**
	 * A single 512 KiB copy buffer that unzipBatch, unzipFile, unzipPackageFile and unzipObbFile
	 * all reuse instead of allocating one per call.
	 */
	private static byte[] unzipbuffer = new byte[1024*512];
	private static boolean mIsinPipMode = false;

	/**
	 * When false, unzipAssets skips both the stamp comparison and the stamp write, so every call
	 * extracts the assets again.
	 */
	private static boolean unzipAssetOnce = false;
	private static String UNZIP_ASSET_STAMP = "messiah_unzip_tag";

	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUSET_STORAGE = 2;
	private static final int REQUSET_PUSH = 3;

	private static boolean obbInit = false;
	private static ZipFile mainObbFile = null;
	private static ZipFile patchObbFile = null;
	private static final String OBB_PATH_PREFIX = "/Android/obb/";

	private static boolean obbMpkInit = false;
	private static String obbMpkMainPath = null;
	private static String obbMpkPatchPath = null;
	/**
	 * The four maps are keyed by zip entry name and filled by analyzeObbMpk. A pair stays null
	 * when its OBB is missing or has no Resources.mpkinfo entry.
	 */
	private static Map<String, Long> obbMpkMainFileOffset = null;
	private static Map<String, Long> obbMpkMainFileSize = null;
	private static Map<String, Long> obbMpkPatchFileOffset = null;
	private static Map<String, Long> obbMpkPatchFileSize = null;

	private static List<String> playAssetInstallTimePackList = null;
	private static List<String> playAssetFastFollowPackList = null;
	private static List<String> playAssetOnDemandPackList = null;
	private static boolean playAssetInfoInit = false;

	private static OrientationEventListener mOrientationListener = null;
	private static DisplayManager.DisplayListener mDisplayListener = null;
	private boolean mDestroyed = false;
	/**
	 * Holds the rotation code last reported to MessiahEditText. It starts at 4, is set to 3 when
	 * the display reports ROTATION_270, and is set back to 4 when the display reports ROTATION_90.
	 */
	private static int mOrientation = 4;

	private Surface mSurface = null;

	private static DisplayManager displayManager = null;

	private static int rootViewHeight = 0;
	private static int rootViewWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// check and the PAPI warning call run before NativeRegisterClass and before instance is
		// set, so a process killed in check never reaches native registration.
		check();
		closeAndroidPAPIWarningDialog();
		NativeRegisterClass();
		// Must be assigned before the helpers are built, because their initialize calls and the
		// listeners below may reach the static methods that dereference instance.
		instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setNavigationBarVisibility();
		handleNotch();
		// Replaces the placeholder 19 so that queryPermission can branch on the app's real target
		// SDK.
		targetSdkVersion = instance.getApplicationInfo().targetSdkVersion;

		haptics = new Haptics(this);
		haptics.initialize();
		channel = new Channel(this);
		// Channel is the only helper that gets a preinitialize step, and it runs before its
		// initialize.
		channel.preinitialize();
		channel.initialize();
		dump = new Dump(this);
		dump.initialize();
		platform = new Platform(this);
		platform.initialize();
		systemInterface = new SystemInterface(this, platform);
		systemInterface.initialize();
		webview = new MessiahWebView(this);
		webview.initialize();
		editText = new MessiahEditText(this);
		editText.initialize();
		ccChat = new CCChat(this);
		ccChat.initialize();
		speechRecognizer = new MessiahSpeechRecognizer(this);
		speechRecognizer.initialize();
		ccLive = new CCLive(this);
		ccLive.initialize();
		PxlwSDKLib.load(this, "MessiahNativeActivity");
		Log.d(TAG, "PxlwSDKLib created");
		photo = new Photo(this);
		photo.initialize();
		photographer = new Photographer(this);
		photographer.initialize();
		sound = new Sound(this);
		sound.initialize();
		font = new Font(this);
		font.initialize();
		social = new Social(this);
		social.initialize();
		push = new Push(this);
		push.initialize();
		record = new Record(this);
		record.initialize();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		// Only ROTATION_270 changes the starting code, to 3. Any other rotation keeps the default
		// of 4.
		if (instance.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
			mOrientation = 3;
		}
		MessiahEditText.SetScreenOrientationLocal(mOrientation);

		mDisplayListener = new DisplayManager.DisplayListener() {
			@Override
			public void onDisplayAdded(int displayId) {
				Log.d(TAG, "onDisplayAdded: " + Integer.toString(displayId));
			}

			@Override
			public void onDisplayRemoved(int displayId) {
				Log.d(TAG, "onDisplayRemoved: " + Integer.toString(displayId));
			}

			@Override
			public void onDisplayChanged(int displayId) {
				// Only ROTATION_90 and ROTATION_270 update mOrientation. ROTATION_0 and
				// ROTATION_180 are ignored, so the last landscape code stays in place.
				Log.d(TAG, "onDisplayChanged: " + Integer.toString(displayId));
				int rotation = instance.getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_90) {
					if (mOrientation != 4) {
						mOrientation = 4;
						MessiahEditText.SetScreenOrientationLocal(mOrientation);
					}
				}
				else if (rotation == Surface.ROTATION_270 && mOrientation != 3) {
					mOrientation = 3;
					MessiahEditText.SetScreenOrientationLocal(mOrientation);
				}
			}
		};
		displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		// Registered here and again in onResume, and unregistered in onPause and onDestroy. A null
		// handler means callbacks arrive on the calling thread's looper.
		displayManager.registerDisplayListener(mDisplayListener, null);

		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					return;
				}
				try {
					// The sensor's degrees are split into four 90-degree sectors centred on 0, 90,
					// 180 and 270. They map to codes 1, 2, 4 and 3. For example, 100 degrees falls
					// in [45,135) and sends 2, and 330 degrees wraps into the first sector and
					// sends 1.
					if ((orientation >= 0 && orientation < 45) || orientation >= 315) {
						NativeOnOrientationChanging(1);
					}
					else if (orientation >= 45 && orientation < 135) {
						NativeOnOrientationChanging(2);
					}
					else if (orientation >= 135 && orientation < 225) {
						NativeOnOrientationChanging(4);
					}
					else if (orientation >= 225 && orientation < 315) {
						NativeOnOrientationChanging(3);
					}
				} catch (Exception e) {
				}
			}
		};
		if (mOrientationListener.canDetectOrientation()) {
			mOrientationListener.enable();
		}
		else {
			mOrientationListener.disable();
		}

		final View activityRootView = getWindow().getDecorView().getRootView();
		// The decor view usually has no layout yet during onCreate and reports zero. The first
		// real layout then differs from these values and triggers a native notification.
		rootViewHeight = activityRootView.getRootView().getHeight();
		rootViewWidth = activityRootView.getRootView().getWidth();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = activityRootView.getRootView().getHeight();
				int width = activityRootView.getRootView().getWidth();
				// Native code is told only when the root view's size actually changes. Layout
				// passes that keep the same size are ignored.
				if (rootViewWidth != width || rootViewHeight != height) {
					rootViewWidth = width;
					rootViewHeight = height;
					Log.d(TAG, "APP_CMD_GLOBAL_LAYOUT_CHANGED: " + Integer.toString(rootViewWidth) + " " + Integer.toString(rootViewHeight));
					NativeOnGlobalLayoutChanged(rootViewWidth, rootViewHeight, isGameInMultiWindowMode());
				}
			}
		});

		// Called after the listeners are wired and before the deep link and the SDK's onCreate
		// hook are handled.
		NativeRegisterActivity();
		handleDeeplinkIntent(getIntent());
		SdkMgr.getInst().handleOnCreate(savedInstanceState);
	}

	/**
	 * Can be called from any thread, because the display-mode change is posted to the UI thread.
	 */
	public static void boostFrameRate(int fps)
	{
		instance.runOnUiThread(new BoostFrameRateRunnable(fps));
	}

	/**
	 * Picks the supported display mode with the lowest refresh rate that still reaches the
	 * requested fps, and switches the window to it only when that mode differs from the current
	 * preference.
	 */
	public static class BoostFrameRateRunnable implements Runnable
	{
		int _fps;

		public BoostFrameRateRunnable(int fps) {
			_fps = fps;
		}

		@Override
		public void run()
		{
			Display display = instance.getWindowManager().getDefaultDisplay();
			Display.Mode[] modes = display.getSupportedModes();
			if (modes.length > 0) {
				int selectedModeIndex = 0;

				for (int i = 0; i < modes.length; i++) {
					if (modes[i].getRefreshRate() >= _fps) {

						// A candidate replaces the current choice if the current choice is below
						// the target or the candidate is slower. For modes 60, 90 and 120 Hz with
						// fps 90, index 0 (60 Hz) is replaced by 90 Hz, and 120 Hz is rejected, so
						// 90 is chosen. When no mode reaches fps, for example 144, index 0 is
						// kept.
						if ((modes[selectedModeIndex].getRefreshRate() < _fps) || (modes[i].getRefreshRate() < modes[selectedModeIndex].getRefreshRate())) {
							selectedModeIndex = i;
						}
					}
				}

				WindowManager.LayoutParams lp = instance.getWindow().getAttributes();

				// Writing the attributes only on a change avoids a window relayout on each call
				// that asks for the same rate.
				if (modes[selectedModeIndex].getModeId() != lp.preferredDisplayModeId) {

					lp.preferredDisplayModeId = modes[selectedModeIndex].getModeId();
					Log.d(TAG, "xyz: Change lp.preferredDisplayModeId to " + Integer.toString(lp.preferredDisplayModeId));
					instance.getWindow().setAttributes(lp);
				}
			}
		}
	}

	static int getScreenOrientation()
	{
		return mOrientation;
	}

	static int getRootViewHeight()
	{
		return rootViewHeight;
	}

	static int getRootViewWidth()
	{
		return rootViewWidth;
	}

	/**
	 * Divides the screen diagonal in pixels by the diagonal in inches. For 1080x2400 at 400 dpi on
	 * both axes, the inches are 2.7 and 6, the diagonal is about 6.58 in and 2631.8 px, and the
	 * result is 400.
	 */
	static int getScreenPPI()
	{
		WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
		Point displayRealSize = new Point();
		wm.getDefaultDisplay().getRealSize(displayRealSize);
		DisplayMetrics uiDisplayMetrics = instance.getResources().getDisplayMetrics();
		double x = Math.pow(displayRealSize.x / uiDisplayMetrics.xdpi, 2);
		double y = Math.pow(displayRealSize.y / uiDisplayMetrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return (int)(Math.sqrt(Math.pow(displayRealSize.x, 2) + Math.pow(displayRealSize.y, 2)) / screenInches);
	}

	static void enterPip()
	{
		ApiHelper.enterPictureInPictureMode(instance);
	}

	static void startForegroundService(String contentTitle, String contentText, String channelName)
	{
		// A start is skipped while ForegroundService reports it is live, so repeated calls do not
		// resend the intent or its extras.
		if (!ForegroundService.serviceIsLive) {
			Intent serviceIntent = new Intent(instance, ForegroundService.class);
			serviceIntent.putExtra("contentTitle", contentTitle);
			serviceIntent.putExtra("contentText", contentText);
			serviceIntent.putExtra("channelName", channelName);

			// From API 26 the start goes through ApiHelper.startForegroundService, and below that
			// through a plain startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ApiHelper.startForegroundService(instance, serviceIntent);
			}
			else {
				instance.startService(serviceIntent);
			}
		}
	}

	static void stopForegroundService()
	{
		Intent serviceIntent = new Intent(instance, ForegroundService.class);
		instance.stopService(serviceIntent);
	}

	static int hasSystemFeature(String featureName)
	{
		return instance.getPackageManager().hasSystemFeature(featureName) ? 1: 0;
	}

	/**
	 * Returns 1 for 12-hour format and 0 for 24-hour, the reverse of DateFormat.is24HourFormat.
	 */
	static int is12HourFormat()
	{
		return DateFormat.is24HourFormat(instance) ? 0 : 1;
	}

	/**
	 * Fills deviceInfo, so only getDeviceInfo should call it, after the map has been created. Read
	 * errors are swallowed and leave whatever lines were read so far.
	 */
	static void getCpuInfo() {
		List<String> cpuInfoList = new ArrayList<String>();
		try {
			FileReader fileReader = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fileReader, 8 * 1024);
			String line = null;
			while((line = reader.readLine()) != null) {
				cpuInfoList.add(line);
			}
			reader.close();
		} catch (IOException e) {
		}

		for (String line : cpuInfoList) {
			// Stores the text after the first colon of each line containing "Hardware", leading
			// space included. A later matching line overwrites an earlier one.
			if (line.contains("Hardware")) {
				String[] strArr = line.split(":");
				if (strArr.length >= 2) {
					deviceInfo.put("Hardware", strArr[1]);
				}
			}
		}

		if (cpuInfoList.size() > 0) {
			// "CPU" becomes the value on the first line of /proc/cpuinfo. For the line
			// "processor\t: 0" that value is " 0".
			String[] strArr = cpuInfoList.get(0).split(":");
			if (strArr.length >= 2) {
				deviceInfo.put("CPU", strArr[1]);
			}
		}
	}

	/**
	 * Creates a throwaway EGL context and a 100x100 pbuffer only to query the GL renderer and
	 * vendor strings, then unbinds and destroys them. It writes into deviceInfo, so getDeviceInfo
	 * must create the map first.
	 */
	static void getGPUInfo() {
		int[] version = new int[2];
		final int[] pbufferAttributes = {
				EGL10.EGL_WIDTH, 100,
				EGL10.EGL_HEIGHT, 100, EGL10.EGL_NONE };
		final int[] configAttributes = {
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_NONE
		};
		final int[] contextAttributes = {
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
				EGL10.EGL_NONE };

		try {
			// Placeholders are written first. Any EGL failure caught below leaves these values in
			// place instead of missing keys.
			deviceInfo.put("gl_renderer", "unknow");
			deviceInfo.put("gl_vendor", "unknow");
			deviceInfo.put("gl_version", "unknow");
			deviceInfo.put("GPU", "unknow");

			EGL10 mEgl = (EGL10) EGLContext.getEGL();
			EGLDisplay mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			mEgl.eglInitialize(mEglDisplay, version);

			int[] numConfig = new int[1];
			// The first eglChooseConfig call passes no array, only to count the matching configs,
			// and the array is sized from that count. With zero matches, configs[0] throws and is
			// caught, leaving the placeholders.
			mEgl.eglChooseConfig(mEglDisplay, configAttributes, null, 0, numConfig);
			int configSize = numConfig[0];
			EGLConfig[] configs = new EGLConfig[configSize];

			mEgl.eglChooseConfig(mEglDisplay, configAttributes, configs, configSize, numConfig);
			EGLConfig mEGlConfig = configs[0];

			EGLContext mEglContext = mEgl.eglCreateContext(mEglDisplay, mEGlConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);

			// Tries a GLES 3 context first and falls back to a context with default attributes
			// when the driver refuses.
			if (mEglContext == EGL10.EGL_NO_CONTEXT) {
				mEglContext = mEgl.eglCreateContext(mEglDisplay, mEGlConfig, EGL10.EGL_NO_CONTEXT, null);
			}

			EGLSurface mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEGlConfig, pbufferAttributes);

			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

			GL10 gl = (GL10) mEglContext.getGL();
			deviceInfo.put("gl_renderer", gl.glGetString(GL10.GL_RENDERER));
			deviceInfo.put("gl_vendor", gl.glGetString(GL10.GL_VENDOR));
			// The version is the device's required GLES version written in hexadecimal. For
			// example, 0x30002 is stored as "30002".
			String verStr = Integer.toString(((ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion, 16);
			deviceInfo.put("gl_version", verStr);
			deviceInfo.put("GPU", gl.glGetString(GL10.GL_RENDERER));
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static boolean deviceInfoGuard = false;
	private static Map<String, String> deviceInfo = null;
	/**
	 * Builds the device map on the first call only, including the EGL and /proc/cpuinfo probes,
	 * and answers every later call from it. Keys are model, gl_renderer, gl_vendor, gl_version,
	 * GPU, Hardware and CPU. Unknown keys and null values return "".
	 */
	static String getDeviceInfo(String code) {
		if (!deviceInfoGuard) {
			deviceInfo = new HashMap<String, String>();
			deviceInfo.put("model", Build.MODEL);
			getGPUInfo();
			getCpuInfo();
			deviceInfoGuard = true;
		}
		if (deviceInfo != null && deviceInfo.containsKey(code) && deviceInfo.get(code) != null) {
			return deviceInfo.get(code);
		}
		return "";
	}

	public static boolean isTraceable() { return false; }
	public static void setBrazeIAMVisible(boolean stat){}

	private static String appFileDirectory = "";
	private static boolean appFileDirectoryGuard = false;
	private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
	/**
	 * One GiB. locateAppFileDirectory accepts the app's external files directory at once when at
	 * least this much space is free there.
	 */
	private static long EXPECT_FREE_SPACE = 1024L * 1024 * 1024;

	/**
	 * Resolves the data directory once and caches it. Photo.initPath receives the path at the same
	 * moment, so both always share one directory.
	 */
	public static String getAppFileDirectory()
	{
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;

			Photo.initPath(appFileDirectory);
		}
		return appFileDirectory;
	}

	static int getDensityDpi()
	{
		DisplayMetrics uiDisplayMetrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(uiDisplayMetrics);
		double x = uiDisplayMetrics.xdpi;
		double y = uiDisplayMetrics.ydpi;
		// Averages the horizontal and vertical dpi and rounds half up. For xdpi 400.0 and ydpi
		// 402.0 the sum is 0.5 + 401 = 401.5, which becomes 401.
		int _dpi = (int) (0.5 + 0.5 * (x + y));
		Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(_dpi));
		return _dpi;
	}

	static int getAvailableSize()
	{
		// Repeats the lazy setup from getAppFileDirectory so the free-space check works even when
		// it is the first caller.
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;

			Photo.initPath(appFileDirectory);
		}
		long _sd = instance.getVolumeSize(appFileDirectory);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(_sd) + " " + appFileDirectory);
		// Converts bytes to KiB before narrowing to int. For example, 64 GiB free becomes
		// 67108864.
		int _sdKB = (int)(_sd/1024);
		Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(_sdKB) + "K " + appFileDirectory);
		return _sdKB;
	}

	static int getAvailableMemory()
	{
		ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Clamps available memory in bytes to Integer.MAX_VALUE, so any amount above about 2 GiB
		// reads as that maximum.
		int availMem = (int)Math.min(info.availMem, Integer.MAX_VALUE);
		Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(availMem));
		return availMem;
	}

	/**
	 * Opens the installed APK as a zip and extracts every entry under assets/ whose path starts
	 * with one of the given prefixes into the data directory. Any IOException aborts the rest of
	 * the batch without reporting it.
	 */
	static void unzipBatch(ArrayList<String> prefixList) {
		try {
			String baseUrl = getAppFileDirectory();

			String zipPath = instance.getPackageResourcePath();
			ZipFile zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> emu = zip.entries();
			while (emu.hasMoreElements()) {
				ZipEntry zipEntry = emu.nextElement();
				String zipName = zipEntry.getName();
				boolean hasPrefix = false;
				for (String prefix : prefixList) {
					// Prefixes are matched against the raw APK path, so a list entry such as
					// "Engine/" selects every entry starting with "assets/Engine/".
					if (zipName.startsWith("assets/" + prefix)) {
						hasPrefix = true;
						break;
					}
				}
				if (hasPrefix) {
					// Strips the six characters of "assets" but keeps the following slash. So
					// "assets/Engine/a.cfg" becomes "/Engine/a.cfg" and is written under baseUrl
					// with a doubled separator.
					String fileName = zipName.substring(6);
					byte[] buffer = unzipbuffer;
					// A directory entry is created only when it is absent. Existing directories
					// fall through and are left alone.
					if (zipEntry.isDirectory()) {
						File file = new File(baseUrl + "/" + fileName);
						if (!file.exists()) {
							file.mkdirs();
							continue;
						}
					} else {
						InputStream is = zip.getInputStream(zipEntry);
						File file = null;
						// Entries whose name ends in extra_data are redirected under
						// LocalData/Patch rather than mirrored at their asset path.
						if (fileName.endsWith("extra_data")) {
							file = new File(baseUrl + "/LocalData/Patch/" + fileName);
						}
						else {
							file = new File(baseUrl + "/" + fileName);	
						}
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						if (!file.exists()) {
							file.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(file);
						int len;
						while ((len = is.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						fos.close();
						is.close();
					}
				}
			}

			zip.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Extracts every asset prefix listed in assets.lst. When unzipAssetOnce is set, a stamp file
	 * holding the build version lets it skip extraction if the version has not changed since the
	 * last run.
	 */
	static void unzipAssets() {

		AssetManager am = instance.getAssets();
		String buildVersion = "";
		try {
			InputStream is = am.open("Engine/Config/Built.version");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String tmp = br.readLine();
			br.close();
			// The first line of Built.version becomes the build version. If the file is missing,
			// the version stays "".
			buildVersion = tmp;
		} catch (IOException e) {
		}

		boolean needUnzip = true;
		if (unzipAssetOnce) {
			String stampDir = instance.getFilesDir().getPath();
			try {
				FileReader fr = new FileReader(stampDir + "/" + UNZIP_ASSET_STAMP);
				try {
					BufferedReader br = new BufferedReader(fr);
					String savedVersion = br.readLine();

					Log.d(TAG, "before unzip assets " + savedVersion);

					// Extraction is skipped only when the saved stamp equals the current build
					// version. A missing stamp file keeps needUnzip true.
					needUnzip = !savedVersion.equals(buildVersion);
					br.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
		}

		if (!needUnzip) {
			Log.d(TAG, "No need to unzip assets");
			return;
		}

		try {
			InputStream is = am.open("assets.lst");
			ArrayList<String> assetsList = new ArrayList<String>();

			Scanner s = new Scanner(is, "UTF-8");
			while(s.hasNextLine()) {
				assetsList.add(s.nextLine());
			}
			s.close();

			// assets.lst holds one prefix per line, and unzipBatch handles all of them in one pass
			// over the APK.
			unzipBatch(assetsList);
		} catch (IOException e) {
			return;
		}

		if (unzipAssetOnce) {
			Log.d(TAG, "assets unzipped.");
			String stampDir = instance.getFilesDir().getPath();

			File stamp = new File(stampDir, UNZIP_ASSET_STAMP);
			try {
				FileWriter fw = new FileWriter(stamp);
				// With no build version available, the stamp records its own file name. A later
				// run with a real version then differs from it and extracts again.
				if (buildVersion.equals("")) {
					fw.write(UNZIP_ASSET_STAMP);
				}
				else {
					fw.write(buildVersion);
				}
				fw.close();
			} catch (IOException e) {
				Log.d(TAG, "exception when unzip assets");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks an asset path depth-first. AssetManager.list returns no children for a plain file, so
	 * that case copies the file, and any other path recurses into each child.
	 */
	static void unzipItem(String item) {
		AssetManager am = instance.getAssets();
		try {
			String[] children = am.list(item);
			if (children.length == 0) {
				unzipFile(item);
			}
			else {
				for (String chd : children) {
					unzipItem(item + "/" + chd);
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Overwrites the copy at the same relative path under the data directory. Both streams are
	 * closed by try-with-resources, and failures are silently dropped.
	 */
	static void unzipFile(String item) {
		AssetManager am = instance.getAssets();
		try (InputStream is = am.open(item)) {
			File file = new File(getAppFileDirectory() + "/" + item);
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try (OutputStream os = new FileOutputStream(file)) {
				byte[] buffer = unzipbuffer;
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Copies TotalPackage/<szPath> from the APK assets to LocalData/Patch/<szPath>. The result is
	 * reported to Platform.OnFileUnzipped as true, or as false on any IOException.
	 */
	static void unzipPackageFile(String szPath) {
		AssetManager am = instance.getAssets();
		try (InputStream is = am.open("TotalPackage/" + szPath)) {
			File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + szPath);
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try (OutputStream os = new FileOutputStream(file)) {
				byte[] buffer = unzipbuffer;
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
			}
		} catch (IOException e) {
			Platform.OnFileUnzipped(szPath, false);
			return;
		}

		Platform.OnFileUnzipped(szPath, true);
	}
	
	static void initObb() {
		// The flag is set before scanning, so a failed or empty scan is not repeated until
		// finishUnzip clears it.
		obbInit = true;

		String packageName = instance.getPackageName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			dir = new File(dir.toString() + OBB_PATH_PREFIX + packageName);
			if (!dir.exists()) {
				return;
			}

			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}

			int count = 0;
			for (File file : files) {
				// Accepts only files named like main.<n>.<package>.obb or patch.<n>.<package>.obb
				// in the package's OBB folder, and stops after the second match.
				if (file.isFile() &&
						(file.getName().startsWith("main.") || file.getName().startsWith("patch.")) &&
						file.getName().endsWith("." + packageName + ".obb")) {
					String path = file.getPath();

					if (file.getName().startsWith("main.")) {
						try {
							mainObbFile = new ZipFile(path);
						} catch (IOException e) {
							mainObbFile = null;
						}
					}
					else {
						try {
							patchObbFile = new ZipFile(path);
						} catch (IOException e) {
							patchObbFile = null;
						}
					}

					count += 1;
					if (count == 2) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Extracts TotalPackage/<filePath> from the main or the patch OBB into LocalData/Patch,
	 * opening the OBBs on first use. Platform.OnFileUnzipped is told false when the OBB or the
	 * entry is absent or a copy fails, and true otherwise.
	 */
	static void unzipObbFile(String filePath, boolean fromPatch) {
		if (!obbInit) {
			initObb();
		}

		ZipFile zipFile = (fromPatch ? patchObbFile : mainObbFile);
		if (zipFile == null) {
			Platform.OnFileUnzipped(filePath, false);
			return;
		}

		String entryName = "TotalPackage/" + filePath;
		try {
			ZipEntry zipEntry = zipFile.getEntry(entryName);
			if (zipEntry == null) {
				Log.d(TAG, "File not found in obb: " + filePath);
				Platform.OnFileUnzipped(filePath, false);
				return;
			}

			InputStream is = zipFile.getInputStream(zipEntry);
			File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + filePath);
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			OutputStream os = new FileOutputStream(file);
			byte[] buffer = unzipbuffer;
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			Platform.OnFileUnzipped(filePath, false);
			return;
		}

		Platform.OnFileUnzipped(filePath, true);
	}
	
	/**
	 * Closes both OBB zips and clears obbInit, so the next unzipObbFile rescans the folder and
	 * reopens them.
	 */
	static void finishUnzip() {
		if(mainObbFile != null) {
			try {
				mainObbFile.close();
			}
			catch (IOException e) {
			}
			mainObbFile = null;
		}
		if(patchObbFile != null) {
			try {
				patchObbFile.close();
			}
			catch (IOException e) {
			}
			patchObbFile = null;
		}
		obbInit = false;
	}
	
	/**
	 * True only if the chosen OBB was found and held a Resources.mpkinfo entry when the lazy index
	 * was built.
	 */
	static boolean obbMpkExists(boolean fromPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (!fromPatch && obbMpkMainPath != null) {
			return true;
		}
		if (fromPatch && obbMpkPatchPath != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the absolute OBB path for direct reads at the offsets below, or "" when that OBB was
	 * not indexed.
	 */
	static String obbMpkGetFilePath(boolean fromPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (!fromPatch && obbMpkMainPath != null) {
			return obbMpkMainPath;
		}
		if (fromPatch && obbMpkPatchPath != null) {
			return obbMpkPatchPath;
		}
		return "";
	}

	/**
	 * Returns the byte offset of the entry's data within the OBB, or -1 when the entry or the OBB
	 * index is absent.
	 */
	static long obbMpkGetFileOffset(String filePath, boolean fromPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (fromPatch) {
			if (obbMpkPatchFileOffset != null && obbMpkPatchFileOffset.containsKey(filePath)) {
				return obbMpkPatchFileOffset.get(filePath).longValue();
			}
		}
		else {
			if (obbMpkMainFileOffset != null && obbMpkMainFileOffset.containsKey(filePath)) {
				return obbMpkMainFileOffset.get(filePath).longValue();
			}
		}
		return -1;
	}

	/**
	 * Returns the stored, that is compressed, size of the entry, which is 0 for directories and -1
	 * when unknown.
	 */
	static long obbMpkGetFileSize(String filePath, boolean fromPatch) {
		if (!obbMpkInit) {
			initObbMpk();
		}

		if (fromPatch) {
			if (obbMpkPatchFileSize != null && obbMpkPatchFileSize.containsKey(filePath)) {
				return obbMpkPatchFileSize.get(filePath).longValue();
			}
		}
		else {
			if (obbMpkMainFileSize != null && obbMpkMainFileSize.containsKey(filePath)) {
				return obbMpkMainFileSize.get(filePath).longValue();
			}
		}
		return -1;
	}

	/**
	 * Computes where each entry's data starts by summing, in enumeration order, a 30-byte header,
	 * the name length, the extra-field length and the previous entry's stored size. It reports
	 * false, with the maps left empty, when the archive has no Resources.mpkinfo entry or cannot
	 * be read.
	 */
	static boolean analyzeObbMpk(String obbPath, Map<String, Long> fileOffset, Map<String, Long> fileSize) {
		boolean success = false;
		try (ZipFile zipFile = new ZipFile(obbPath)) {
			Enumeration<? extends ZipEntry> itor = zipFile.entries();
			ZipEntry mpkinfoEntry = zipFile.getEntry("Resources.mpkinfo");
			if (mpkinfoEntry == null) {
				return false;
			}

			// Offsets assume a 30-byte local file header before each entry's name and extra field
			long usedSpace = 0;
			while (itor.hasMoreElements()) {
				ZipEntry zipEntry = itor.nextElement();

				long extensinoSize = 0;
				if (zipEntry.getExtra() != null) {
					extensinoSize = zipEntry.getExtra().length;
				}

				String zipName = zipEntry.getName();
				// For a first entry named "a.bin" with no extra field and 100 stored bytes, the
				// offset is 0 + 30 + 5 + 0 = 35 and usedSpace becomes 135. The next entry's header
				// is assumed to start there.
				long currOffset = usedSpace + 30 + zipName.length() + extensinoSize;
				long storedSize = 0;
				if (!zipEntry.isDirectory()) {
					storedSize = zipEntry.getCompressedSize();
				}

				fileOffset.put(zipName, currOffset);
				fileSize.put(zipName, storedSize);
				usedSpace = currOffset + storedSize;
			}

			success = true;
		}
		catch (IOException e) {
		}

		return success;
	}
	
	static void initObbMpk() {
		if (obbMpkInit) {
			return;
		}

		// Set before the scan, like obbInit, so a missing OBB folder is not searched again on
		// every query.
		obbMpkInit = true;

		String packageName = instance.getPackageName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			dir = new File(dir.toString() + OBB_PATH_PREFIX + packageName);
			if (!dir.exists()) {
				return;
			}

			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}

			int count = 0;
			for (File file : files) {
				if (file.isFile() &&
						(file.getName().startsWith("main.") || file.getName().startsWith("patch.")) &&
						file.getName().endsWith("." + packageName + ".obb")) {
					String path = file.getPath();

					if (file.getName().startsWith("main.")) {
						obbMpkMainFileOffset = new HashMap<String, Long>();
						obbMpkMainFileSize = new HashMap<String, Long>();
						// Fresh maps are filled in place. If the archive is not an MPK, they are
						// dropped back to null so the getters report -1.
						boolean isMpk = analyzeObbMpk(path, obbMpkMainFileOffset, obbMpkMainFileSize);
						if (isMpk) {
							obbMpkMainPath = path;
						}
						else {
							obbMpkMainFileOffset = null;
							obbMpkMainFileSize = null;
						}
					}
					else {
						obbMpkPatchFileOffset = new HashMap<String, Long>();
						obbMpkPatchFileSize = new HashMap<String, Long>();
						boolean isMpk = analyzeObbMpk(path, obbMpkPatchFileOffset, obbMpkPatchFileSize);
						if (isMpk) {
							obbMpkPatchPath = path;
						}
						else {
							obbMpkPatchFileOffset = null;
							obbMpkPatchFileSize = null;
						}
					}

					count += 1;
					if (count == 2) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Parses the JSON object in playAssets.lst into the install_time, fast_follow and on_demand
	 * pack name lists, once per process. The lists are created before any reading, so the getters
	 * below never see null after this runs. They stay empty or partly filled if the file is
	 * missing or malformed.
	 */
	static void initPlayAssetInfo() {
		if (playAssetInfoInit) {
			return;
		}

		Log.d(TAG, "initPlayAssetInfo");
		playAssetInfoInit = true;

		playAssetInstallTimePackList = new ArrayList<>();
		playAssetFastFollowPackList = new ArrayList<>();
		playAssetOnDemandPackList = new ArrayList<>();
		AssetManager am = instance.getAssets();

		String jsonStr = "";
		try {
			InputStream is = am.open("playAssets.lst");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			jsonStr = stringBuilder.toString();
			Log.d(TAG, "initPlayAssetInfo. json: " + jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			JSONObject rootObj = new JSONObject(jsonStr);
			if (rootObj.has("install_time")) {
				JSONArray tmpList = rootObj.getJSONArray("install_time");
				int count = tmpList.length();
				for (int i=0; i<count; ++i) {
					String packName = tmpList.getString(i);
					playAssetInstallTimePackList.add(packName);
					Log.d(TAG, "initPlayAssetInfo. Install-Time Pack: " + packName);
				}
			}
			if (rootObj.has("fast_follow")) {
				JSONArray tmpList = rootObj.getJSONArray("fast_follow");
				int count = tmpList.length();
				for (int i=0; i<count; ++i) {
					String packName = tmpList.getString(i);
					playAssetFastFollowPackList.add(packName);
					Log.d(TAG, "initPlayAssetInfo. Fast-Follow Pack: " + packName);
				}
			}
			if (rootObj.has("on_demand")) {
				JSONArray tmpList = rootObj.getJSONArray("on_demand");
				int count = tmpList.length();
				for (int i=0; i<count; ++i) {
					String packName = tmpList.getString(i);
					playAssetOnDemandPackList.add(packName);
					Log.d(TAG, "initPlayAssetInfo. On-Demand Pack: " + packName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Each count and name getter builds the lists on first use. A name getter returns "" for an
	 * index at or past the end of its list.
	 */
	static int getPlayAssetInstallTimePackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetInstallTimePackList.size();
	}

	static String getPlayAssetInstallTimePackName(int id) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (id >= playAssetInstallTimePackList.size()) {
			return "";
		}
		return playAssetInstallTimePackList.get(id);
	}

	static int getPlayAssetFastFollowPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetFastFollowPackList.size();
	}

	static String getPlayAssetFastFollowPackName(int id) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (id >= playAssetFastFollowPackList.size()) {
			return "";
		}
		return playAssetFastFollowPackList.get(id);
	}

	static int getPlayAssetOnDemandPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetOnDemandPackList.size();
	}

	static String getPlayAssetOnDemandPackName(int id) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (id >= playAssetOnDemandPackList.size()) {
			return "";
		}
		return playAssetOnDemandPackList.get(id);
	}

	private void setNavigationBarVisibility() {
		int uiFlags = 0;

		// On Meizu devices below API 28 a fixed raw flag value is applied instead of the named
		// immersive flags.
		if (Build.MANUFACTURER.toLowerCase().equals("meizu") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			uiFlags = 0x1606 | 0x80;
		}
		else {
			// Sticky immersive mode hides both the status and navigation bars while the layout
			// still extends under them.
			uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	/**
	 * Same as setNavigationBarVisibility but without the hide-navigation flag, so the navigation
	 * bar shows while the layout stays fullscreen.
	 */
	private void setNavigationBarVisible() {
		int uiFlags = 0;

		if (Build.MANUFACTURER.toLowerCase().equals("meizu") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			uiFlags = 0x1604 | 0x80;
		}
		else {
			uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events from a gamepad, joystick or d-pad source are consumed here and never reach
		// the framework's default dispatch.
		if (((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
				((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
				((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Motion events from the same three controller sources are likewise reported as handled
		// and not passed on.
		if(((event.getSource() & InputDevice.SOURCE_GAMEPAD ) == InputDevice.SOURCE_GAMEPAD) ||
				((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
				((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	private void handleNotch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// From API 28, content is laid out into the cutout area on the short edges, from API 30
			// on every edge.
			ApiHelper.setLayoutInDisplayCutoutMode(lp, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
					? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
					: WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Chooses the mode with the highest refresh rate, keeping the earliest index on ties, and
	 * always writes the window attributes.
	 */
	private void handleFramerate() {
		Display display = instance.getWindowManager().getDefaultDisplay();
		Display.Mode[] modes = display.getSupportedModes();
		int selectedModeIndex = 0;

		for (int i = 0; i < modes.length; i++) {
			if (modes[i].getRefreshRate() > modes[selectedModeIndex].getRefreshRate()) {
				selectedModeIndex = i;
			}
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.preferredDisplayModeId = modes[selectedModeIndex].getModeId();
		getWindow().setAttributes(lp);
	}

	// Picks a writable storage location (preferring the one with the most free space) and remembers it in a stamp file.
	private String locateAppFileDirectory()
	{
		String internalPath = getFilesDir().getPath();
		// A removable external storage that is not mounted forces the internal files directory,
		// and that choice is recorded.
		if (Environment.isExternalStorageRemovable() && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			recordAppFileDirectory(internalPath, internalPath);
			return internalPath;
		}

		String recordedPath = null;
		try {
			// A path saved by an earlier run wins if it is still an existing, writable directory.
			// A missing stamp file leaves recordedPath null.
			FileReader fr = new FileReader(internalPath + "/" + APP_FILE_DIRECTORY_STAMP);
			try {
				BufferedReader br = new BufferedReader(fr);
				recordedPath = br.readLine();
				br.close();
			} catch (IOException e) {
				recordedPath = null;
			}
		} catch (FileNotFoundException e) {
		}

		if (recordedPath != null) {
			File recordedDir = new File(recordedPath);
			if (recordedDir.exists() && recordedDir.isDirectory() && recordedDir.canWrite()) {
				Log.d(TAG, "locateAppFileDirectory, path from file: " + recordedPath);
				return recordedPath;
			}
		}

		String bestPath = internalPath;
		File externalDir = getExternalFilesDir(null);
		// The app's external files directory is taken at once when it has at least 1 GiB free.
		// Otherwise it is only the starting candidate.
		if (externalDir != null && externalDir.canWrite()) {
			bestPath = externalDir.getPath();
			if (getVolumeSize(bestPath) >= EXPECT_FREE_SPACE) {
				recordAppFileDirectory(internalPath, bestPath);
				return bestPath;
			}
		}

		long bestSize = getVolumeSize(bestPath);
		StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		Method getVolumePaths;
		Method getVolumeState;
		try {
			// getVolumePaths and getVolumeState are looked up by reflection. If either is missing,
			// the current best candidate is recorded and returned.
			getVolumePaths = sm.getClass().getMethod("getVolumePaths");
			getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
		} catch (NoSuchMethodException e) {
			recordAppFileDirectory(internalPath, bestPath);
			return bestPath;
		}

		if (getVolumePaths != null && getVolumeState != null) {
			try {
				String[] volumes = (String[]) getVolumePaths.invoke(sm);
				for (int i = 0; i < volumes.length; i++) {
					Log.d(TAG, "locateAppFileDirectory, iterate volume: " + volumes[i]);
					if (((String) getVolumeState.invoke(sm, volumes[i])).equals(Environment.MEDIA_MOUNTED)) {
						long volumeSize = getVolumeSize(volumes[i]);
						Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumeSize));
						// A mounted, writable volume replaces the candidate only when it has
						// strictly more free space. A package-named directory is then created on
						// it. For example, 500 MB internal against 8 GB on a card selects
						// <card>/<package>.
						if (volumeSize > bestSize) {
							File volume = new File(volumes[i]);
							if (volume.canWrite()) {
								File appDir = new File(volume, getPackageName());
								appDir.mkdirs();
								bestPath = appDir.getPath();
								Log.d(TAG, "locateAppFileDirectory, create directory: " + bestPath);
								bestSize = volumeSize;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		recordAppFileDirectory(internalPath, bestPath);
		return bestPath;
	}

	/**
	 * Writes the chosen path into the stamp file in the internal files directory, where the next
	 * locateAppFileDirectory call reads it first.
	 */
	private void recordAppFileDirectory(String stampDir, String appPath)
	{
		File stamp = new File(stampDir, APP_FILE_DIRECTORY_STAMP);
		try {
			FileWriter fw = new FileWriter(stamp);
			fw.write(appPath);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Free space is available blocks times block size. Any StatFs failure counts as 0 bytes and so
	 * returns false unless expectSize is 0 or less.
	 */
	private boolean checkExternalStorageEnough(long expectSize)
	{
		long availableSize = 0;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
		}
		return availableSize >= expectSize;
	}

	/**
	 * Returns the free bytes on the volume holding path, or 0 when StatFs throws, for example for
	 * a path that does not exist.
	 */
	private long getVolumeSize(String path)
	{
		long availableSize = 0;
		try {
			StatFs stat = new StatFs(path);
			availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
		}
		return availableSize;
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "native activity onPause");
		super.onPause();
		photographer.onPause();
		channel.OnPause();
		// The light sensor and both orientation sources are stopped while paused. onResume
		// registers them again.
		sensorManager.unregisterListener(this);
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		displayManager.unregisterDisplayListener(mDisplayListener);

	}

	@Override
	protected void onStart() {
		Log.d(TAG, "native activity onStart");
		super.onStart();
		channel.onStart();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "native activity onRestart");
		super.onRestart();
		channel.onRestart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "native activity onStop");
		super.onStop();
		channel.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "native activity onDestroy");
		mDestroyed = true;
		channel.onDestroy();
		if (mOrientationListener != null) {
			mOrientationListener.disable();
		}
		displayManager.unregisterDisplayListener(mDisplayListener);

		// The process ends here, so super.onDestroy and anything after it never runs.
		System.exit(0);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "native activity onResume");
		super.onResume();
		photographer.onResume();
		channel.onResume();
		// Immersive mode is reapplied on each resume, since the system can restore the bars while
		// the activity is in the background.
		setNavigationBarVisibility();
		sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
		displayManager.registerDisplayListener(mDisplayListener, null);

		if (mOrientationListener != null) {
			if (mOrientationListener.canDetectOrientation()) {
				mOrientationListener.enable();
			}
			else {
				mOrientationListener.disable();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// Photo gets the first chance at the result, and Channel receives it only when Photo
		// reports it was not handled.
		if (!photo.onActivityResult(requestCode, resultCode, data)) {
			channel.onActivityResult(requestCode, resultCode, data);
		}

	}


	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration config) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, config);

		if (isInPictureInPictureMode) {
			Log.d(TAG, "onPictureInPictureModeChanged isInPictureInPictureMode TRUE");
			mIsinPipMode = true;
			Platform.OnEnterPip(true);
		} else {
			Log.d(TAG, "onPictureInPictureModeChanged isInPictureInPictureMode FALSE");
			mIsinPipMode = false;
			Platform.OnEnterPip(false);
			// Leaving picture-in-picture also stops the foreground service if one is running.
			if (ForegroundService.serviceIsLive) {
				stopForegroundService();
			}
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		Log.d(TAG, "native activity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		channel.onWindowFocusChanged(hasFocus);
		// Focus gained restores full immersive mode. Focus lost, for example to a dialog, shows
		// the navigation bar.
		if(hasFocus) {
			setNavigationBarVisibility();
		}
		else
		{
			setNavigationBarVisible();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "native activity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		channel.onConfigurationChanged(newConfig);
		// Pushes the cached mOrientation rather than reading newConfig, so the value is whatever
		// the display listener last stored.
		MessiahEditText.SetScreenOrientationLocal(getScreenOrientation());
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SplashDialog.onConfigurationChanged(this);
		}
		setNavigationBarVisibility();
		// Sends 2 for landscape and 1 for portrait. Any other orientation value sends nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			NativeOnOrientationChanging(2);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			NativeOnOrientationChanging(1);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "native activity onAccuracyChanged");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == illuminanceSensor) {
			// The light sensor's first value, in lux, is passed to Platform. Events from other
			// sensors are ignored.
			platform.setIlluminance(event.values[0]);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d(TAG, "native activity onNewIntent");
		// setIntent runs first so that handleDeeplinkIntent, which reads getIntent, sees the new
		// intent's data.
		setIntent(intent);
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
		push.onNewIntent(intent);

		handleDeeplinkIntent(intent);
	}

	/**
	 * Hands the data URI of the activity's current intent to the SDK as the DeepLinkUri property.
	 * A null intent or URI leaves the property untouched.
	 */
	public void handleDeeplinkIntent(Intent intent){
		Log.d(TAG, "handleDeeplinkIntent");

		if (intent  == null) {
			Log.d(TAG, "handleDeeplinkIntent. intent is null");
			return;
		}
		Uri uri = getIntent().getData();
		if (uri  == null) {
			Log.d(TAG, "handleDeeplinkIntent. uri is null");
			return;
		}

		SdkMgr.getInst().setPropStr("DeepLinkUri", uri.toString());
		Log.d(TAG, "handleDeeplinkIntent done. uri=" + uri.toString());
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		Log.d(TAG, "native activity onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		channel.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		push.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// -999 stands for "no result" when the grant array is empty. Otherwise only the first
		// entry is reported.
		int grantResult = -999;
		if(grantResults.length != 0)
			grantResult = grantResults[0];

		// Request codes 0 to 3 are translated back to the short names passed to Platform. Other
		// codes, such as the Bluetooth request's 1001, only reach Channel and Push.
		if (requestCode == REQUEST_RECORDING) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
			Platform.OnRequestPermissionsResult("RECORD", grantResult);
		}
		else if (requestCode == REQUEST_CAMERA) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for camera permission request.");
			Platform.OnRequestPermissionsResult("CAMERA", grantResult);
		}
		else if (requestCode == REQUSET_STORAGE) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for stogage permission request.");
			Platform.OnRequestPermissionsResult("STORAGE", grantResult);
		}
		else if (requestCode == REQUSET_PUSH) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for push permission request.");
			Platform.OnRequestPermissionsResult("PUSH", grantResult);
		}
	}

	/**
	 * Maps the short names RECORD, CAMERA and STORAGE to Android permission strings. Any other
	 * name is passed through unchanged.
	 */
	static boolean needPermissionRationale(String permissionName)
	{
		String mappedPermissionName = permissionName;
		if (permissionName.equals("RECORD")) {
			mappedPermissionName = Manifest.permission.RECORD_AUDIO;
		}
		else if (permissionName.equals("CAMERA")) {
			mappedPermissionName = Manifest.permission.CAMERA;
		}
		else if (permissionName.equals("STORAGE")) {
			mappedPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(instance, mappedPermissionName);
	}

	/**
	 * From API 31 it requests whichever of the three Bluetooth permissions are missing in one
	 * batch with code 1001. On older versions, or when all are granted, nothing is requested.
	 */
	static void requestBluetoothPermission() {
		List<String> permsRequest = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!queryPermission(Manifest.permission.BLUETOOTH_SCAN)) {
				permsRequest.add(Manifest.permission.BLUETOOTH_SCAN);
			}
			if (!queryPermission(Manifest.permission.BLUETOOTH_ADVERTISE)) {
				permsRequest.add(Manifest.permission.BLUETOOTH_ADVERTISE);
			}
			if (!queryPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
				permsRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
			}
		}
		if (!permsRequest.isEmpty()) {
			Log.d(TAG, "native activity requestBluetoothPermission");
			ActivityCompat.requestPermissions(instance, permsRequest.toArray(new String[0]), 1001);
		}
	}

	static void requestPermission(String permissionName)
	{
		String mappedPermissionName = permissionName;
		// Names that match none of the four branches keep their own string and request code 0, so
		// their result is reported under "RECORD".
		int mapRequestId = 0;
		if (permissionName.equals("RECORD")) {
			mappedPermissionName = Manifest.permission.RECORD_AUDIO;
			mapRequestId = REQUEST_RECORDING;
		}
		else if (permissionName.equals("CAMERA")) {
			mappedPermissionName = Manifest.permission.CAMERA;
			mapRequestId = REQUEST_CAMERA;
		}
		else if (permissionName.equals("STORAGE")) {
			mappedPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;		
			mapRequestId = REQUSET_STORAGE;
		}
		else if (permissionName.equals("PUSH")) {
			mappedPermissionName = Manifest.permission.POST_NOTIFICATIONS;		
			mapRequestId = REQUSET_PUSH;
		}

		if (!queryPermission(mappedPermissionName)) {
			Log.d(TAG, "native activity request Permission: not PERMISSION_GRANTED");

			// Both branches issue the same request and differ only in the log line.
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance,
																	mappedPermissionName)) {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
				ActivityCompat.requestPermissions(instance, new String[]
						{mappedPermissionName}, mapRequestId);
			} else {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
				ActivityCompat.requestPermissions(instance, new String[]
						{mappedPermissionName}, mapRequestId);
			}
		}
		else {
			// An already granted permission is reported back right away with its original short
			// name, so callers always get exactly one result callback.
			Platform.OnRequestPermissionsResult(permissionName, PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
		}
	}

	static boolean queryPermission(String permissionName)
	{
		String mappedPermissionName = permissionName;
		if (permissionName.equals("RECORD")) {
			mappedPermissionName = Manifest.permission.RECORD_AUDIO;
		}
		else if (permissionName.equals("CAMERA")) {
			mappedPermissionName = Manifest.permission.CAMERA;
		}
		else if (permissionName.equals("STORAGE")) {
			mappedPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;		
		}

		boolean result = false;
		// Apps targeting API 23 or later use the runtime check, while older targets go through
		// PermissionChecker.
		if (targetSdkVersion >= Build.VERSION_CODES.M) {
			result = ActivityCompat.checkSelfPermission(instance, mappedPermissionName) == PackageManager.PERMISSION_GRANTED;
		}
		else {
			result = PermissionChecker.checkSelfPermission(instance, mappedPermissionName) == PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}

	public void onClickPatchRepair(View v)
	{
		Log.d(TAG, "onClickPatchRepair");
		Platform.OnPatcherRepair();
	}

	/**
	 * Carries the tip and progress text onto the UI thread for SplashDialog, since showPatcherHint
	 * may be called from another thread.
	 */
	public static class ShowPatcherHintRunnable implements Runnable
	{
		String _tip;
		String _progress;

		public ShowPatcherHintRunnable(String tip, String progress) {
			_tip = tip;
			_progress = progress;
		}

		@Override
		public void run()
		{
			SplashDialog.showPatcherHint(_tip, _progress);
		}
	}

	public static class ShowPatcherHintExtRunnable implements Runnable
	{
		String _tipext;

		public ShowPatcherHintExtRunnable(String tipext) {
			_tipext = tipext;
		}

		@Override
		public void run()
		{
			SplashDialog.showPatcherHintExt(_tipext);
		}
	}

	/**
	 * Builds and shows the patcher alert from alertStyle. Confirm or resume sends
	 * Platform.OnPatcherAlert(1) and cancel sends 0.
	 */
	public static class ShowPatcherAlertRunnable implements Runnable
	{
		String _msg;
		String _title;

		public ShowPatcherAlertRunnable(String msg, String title)  {
			_msg = msg;
			_title = title;
		}

		@Override
		public void run() {
			// Any earlier alert is dismissed first, so at most one patcher dialog is on screen and
			// alertdialog tracks it.
			if (alertdialog != null) {
				alertdialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(instance, R.style.MessiahAlertDialogStyle);
			if (alertStyle == EAlertStyle.CONFIRM_CANCEL || alertStyle == EAlertStyle.CONFIRM) {
				builder.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Platform.OnPatcherAlert(1);
					}
				});
			}
			else if (alertStyle == EAlertStyle.RESUME_CANCEL) {
				builder.setPositiveButton(R.string.messiah_resume, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Platform.OnPatcherAlert(1);
					}
				});
			}

			// Styles with a cancel option get a negative button. The confirm-only style instead
			// blocks dismissal with the back key.
			if (alertStyle == EAlertStyle.CONFIRM_CANCEL || alertStyle == EAlertStyle.RESUME_CANCEL) {
				builder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Platform.OnPatcherAlert(0);
					}
				});
			}
			else {
				builder.setCancelable(false);
			}

			builder.setMessage(_msg).setTitle(_title);

			AlertDialog alertDialog = builder.create();
			alertdialog = alertDialog;
			// Touches outside the dialog never dismiss it, whatever the style.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}


	static void closePatcherAlert()
	{
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (alertdialog != null) {
					alertdialog.dismiss();
					alertdialog = null;
				}
			}
		});
	}

	/**
	 * 0, 1 and 2 select confirm-cancel, confirm-only and resume-cancel. Any other value leaves the
	 * current style unchanged.
	 */
	static void setPatcherAlertStyle(int style)
	{
		if (style == 0) {
			alertStyle = EAlertStyle.CONFIRM_CANCEL;
		}
		else if (style == 1) {
			alertStyle = EAlertStyle.CONFIRM;
		}
		else if (style == 2){
			alertStyle = EAlertStyle.RESUME_CANCEL;
		}
	}

	static void showPatcherHint(String tip, String progress)
	{
		instance.runOnUiThread(new ShowPatcherHintRunnable(tip, progress));
	}

	static void showPatcherHintExt(String tipext)
	{
		instance.runOnUiThread(new ShowPatcherHintExtRunnable(tipext));
	}

	static void showPatcherAlert(String msg, String title)
	{
		instance.runOnUiThread(new ShowPatcherAlertRunnable(msg, title));
	}

	static void showPatcherRepair(String msg)
	{
		instance.runOnUiThread(new ShowPatcherRepairRunnable(msg));
	}

	public static class ShowPatcherRepairRunnable implements Runnable
	{
		String _tip;

		public ShowPatcherRepairRunnable(String tip) {
			_tip = tip;
		}

		@Override
		public void run()
		{
			SplashDialog.showPatcherRepair(_tip);
		}
	}

	/**
	 * Kills the current process when the app was built debuggable or when a debugger is attached
	 * at startup.
	 */
	private void check() {
		ApplicationInfo info = this.getApplicationInfo();
		if((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		if(android.os.Debug.isDebuggerConnected()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Parses space-separated millisecond values into a vibration pattern played once (repeat index
	 * -1). In Android's pattern format, "0 100 50 200" waits 0 ms, vibrates 100, pauses 50 and
	 * vibrates 200. A value that does not parse throws, which is caught, and nothing vibrates.
	 */
	static void vibrate(String vibDesc) {
		try {
			String[] vibDescArray = vibDesc.split(" ");
			if (vibDescArray.length < 1) return;

			Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);

			long[] pattern = new long[vibDescArray.length];
			for (int i = 0; i < vibDescArray.length; ++i)
			{
				pattern[i] = Long.parseLong(vibDescArray[i]);
			}

			vibrator.vibrate(pattern, -1);
		} catch (Exception e) {

		}
	}

	static String getAdvertisingId() {
		return channel.getAdvertisingId();
	}

	/**
	 * Hashes only the first signing certificate with SHA-1 and Base64-encodes it with DEFAULT
	 * flags, which add a trailing newline. It returns "" on any failure.
	 */
	static String getSignature() {
		String result = "";
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(signature.toByteArray());
				result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				break;
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Always false below API 24, where multi-window does not exist. Exceptions from ApiHelper also
	 * yield false.
	 */
	public static boolean isGameInMultiWindowMode() {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return false;
			}
			result = ApiHelper.isInMultiWindowMode(instance);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Returns the flag cached in onPictureInPictureModeChanged, not a fresh query to the system.
	 */
	public static boolean isActivityInPipMode() {
		return mIsinPipMode;
	}

	public static boolean isGameInPictureInPictureMode() {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return false;
			}
			result = ApiHelper.isInPictureInPictureMode(instance);
		} catch (Exception e) {}
		return result;
	}

	static String getPackageIdentifier() {
		return instance.getPackageName();
    }

	public static String getApkFilesDir()  {
		return instance.getFilesDir().getPath();
	}

	/**
	 * Feeds one command line to a shell, closes its input so the shell exits, reads standard output,
	 * then waits for it. Standard error is not read. Returns null if anything throws.
	 */
	public static String exec(String strCmd) {
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		Process process = null;
		String readStream = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
			bufferedInputStream = new BufferedInputStream(process.getInputStream());

			bufferedOutputStream.write(strCmd.getBytes());
			bufferedOutputStream.write('\n');
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			readStream = getStrFromBufferInputSteam(bufferedInputStream);

			process.waitFor();

		} catch (Exception e) {

		} finally {
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return readStream;
	}

	/**
	 * Appends each chunk read and stops at the first read shorter than 512 bytes, which includes
	 * the -1 at end of stream. For example, 700 bytes arriving as 512 then 188 produce both chunks
	 * and end the loop.
	 */
	private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer = new byte[BUFFER_SIZE];

		StringBuilder result = new StringBuilder();

		try {
			while (true) {
				int read = bufferedInputStream.read(buffer);
				if (read > 0) {
					result.append(new String(buffer, 0, read));
				}

				if (read < BUFFER_SIZE) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Left empty, so the back key neither finishes the activity nor reaches the superclass.
	 */
	@Override
	public void onBackPressed() {
	}

	private static void closeAndroidPAPIWarningDialog() {

		try {
			Class clazz = Class.forName("android.content.pm.PackageParser$Package");
			Constructor constructor = clazz.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class<?> cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
