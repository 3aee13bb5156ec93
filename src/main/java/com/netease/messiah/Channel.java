/*
 * Connects native game code to an SDK layer made of SdkMgr, AdvertMgr, EnvManager and the download
 * instance. Native code calls the public methods here, and most of them pass straight through to
 * the SDK. SDK results come back through the listener interfaces and are handed to the static
 * native methods, usually as JSON text. initialize sets the static instance and starts ntInit.
 * When ntInit succeeds, this object is registered as the SDK's listener and a chain of splash
 * runnables starts; SplashRunnable ends that chain by marking the channel initialized and
 * notifying native code. The lifecycle methods forward to SdkMgr and switch screenshot listening
 * on and off, and the helpers at the end clip images and copy images and videos into the shared
 * album.
 */
package com.netease.messiah;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.download.listener.DownloadListener;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnControllerListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnProtocolFinishListener;
import com.netease.ntunisdk.base.OnQRCodeListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OnVerifyListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.PadEvent;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SDKPharos;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.pharos.PharosListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object takes every SDK callback. The setters in finishInit register it, and each callback
 * handler passes its result on to a matching static native method.
 */
public class Channel implements OnLoginDoneListener, OnLogoutDoneListener, OnOrderCheckListener,
        OnContinueListener, OnWebViewListener, OnExitListener, QueryFriendListener, QueryRankListener, OnControllerListener,
        OnExtendFuncListener, OnQRCodeListener, OnCodeScannerListener, OnVerifyListener, OnProtocolFinishListener, OnQuerySkuDetailsListener {

    private final String TAG = "Messiah Channel";

    /**
     * Becomes true only in SplashRunnable, after the splash chain has finished. It does not become
     * true when ntInit reports success.
     */
    private boolean m_is_init = false;
    /**
     * Set when initialize starts ntInit and cleared only in the success branch of finishInit.
     * Together with m_is_init it stops ntInit from being started a second time.
     */
    private boolean m_is_initializing = false;
    /**
     * Guards initOrbit, so the download context and callback are installed only once per Channel
     * object.
     */
    private boolean orbit_is_init = false;
    private boolean m_is_dctool_init = false;
    /**
     * Stored with the two log URLs below as SdkMgr properties during the first guarded initialize
     * call.
     */
    private final String jellyGameid = "GAME_ID_PLACEHOLDER";
    private final String jellyOpenLog = "https://log.example/client/sdk/open_log";
    private final String jellyPayLog = "https://log.example/client/sdk/pay_log";
    private final String jellyOpenLog_tw = "https://log-sg.example/client/sdk/open_log";
    private final String jellyPayLog_tw = "https://log-sg.example/client/sdk/pay_log";
    /**
     * These three flags are filled in finishInit only when the channel string matches the one
     * compared there. hasFeature then answers the three matching feature names from these cached
     * values instead of asking SdkMgr again.
     */
    private boolean has_manager_iaround = false;
    private boolean has_switch_account_iaround = false;
    private boolean has_nearby_iaround = false;
    private boolean is_meizu_phone = false;

    /**
     * Filled by updateSdkPids and used up by the next regProduct. regProduct passes the map along
     * and sets it back to null, so each batch of pids applies to exactly one product.
     */
    public static Map<String, String> sdkPids;
    /**
     * Assigned in initialize and not in the constructor, so getInstance returns null until
     * initialize has run. The splash runnables read this field when they build SplashRunnable.
     */
    public static Channel instance;
    /**
     * Built on the first call to getDownloadListener and kept here, so the same listener object is
     * returned on later calls.
     */
    private DownloadListener downloadListener = null;
    private PharosListener pharosListener = null;
    private Activity m_activity = null;
    /**
     * Decides whether the splash chain adds the health splash step before SplashRunnable. The
     * constructor sets it to false.
     */
    private boolean showHealth = true;
    /**
     * Built on first use as the package name plus ".provider". It must match a FileProvider
     * authority declared in the manifest, or FileProvider.getUriForFile fails.
     */
    private String FILE_PROVIDER = null;
    private String testFairyAddContent = "";
    /**
     * Holds the dialog shown when ntInit fails. That dialog cannot be cancelled, and its only
     * button exits the app.
     */
    public static AlertDialog alertdialog;
    private ScreenShotListenManager screenShotListenManager;
    /**
     * Makes startScreenShotListen and stopScreenShotListen safe to call more than once. Each pair
     * attaches one listener and then detaches it.
     */
    private boolean isHasScreenShotListener = false;
    /**
     * 0x0400 is 1024. It is the request code for the storage permission requests, and the grant
     * results go through onRequestPermissionsResult to SdkMgr like any other result.
     */
    private int REQUEST_CODE = 0x0400;


    /**
     * These static native methods are implemented in the libraries loaded by the static block.
     * Each is called on whichever thread delivers the SDK callback or runnable that triggers it.
     */
    public static native void NativeRegisterClass();

    public static native void NativeOnInitialized();

    public static native void NativeOnLogin();

    public static native void NativeOnLogout();

    public static native void NativeOnProtocolFinish(int show);

    public static native void NativeOnMobileVerify(String code, String message);

    public static native void NativeOnPharosHarbor(String info);

    public static native void NativeOnPharosProbe(String info);

    public static native void NativeOnPharosQos(String info);

    public static native void NativeOnJoystickEvent(int keycode, float value, float phase);

    public static native void NativeOnPaymentClosed(String orderid, int status);

    public static native void NativeOnWebViewCallback(String callName, String data);

    public static native void NativeOnLoginDoneWithDetail(int code);

    public static native void NativeOnQueryAvailableInviteesCallback(String result);

    public static native void NativeOnQueryFriendListCallback(String result);

    public static native void NativeOnQueryFriendListInGameCallback(String result);

    public static native void NativeOnQueryMyAccountCallback(String result);

    public static native void NativeOnExtendFunc(String data);

    public static native void NativeOnCreateQRCodeCallback(String result);

    public static native void NativeOnScanQRCodeCallback(String result);

    public static native void NativeOnOpenExitViewFail();

    public static native void NativeOnDarenUpdated();

    public static native void NativeOnEncodePNGCallback(String reqcode);

    public static native void NativeOnDownloadProgress(String progress);

    /**
     * size is the real byte count. When the download result holds no bytes, data is a one-element
     * array and size is 0. The listener in this class always passes false for isMainThread.
     */
    public static native void NativeOnDownloadFinish(String result, int size, byte[] data, boolean isMainThread);

    public static native void NativeOnTestFairyTakeScreenshot(String content);

    public static native void NativeOnTakeScreenShotCallback(String imagePath);

    public static native void NativeOnClipImageCallback(String imagePath);

    /**
     * saveImageToAlbum passes (true, 0) on success, (false, 0) when a step throws, and (false, 1)
     * when it has to ask for storage permissions first.
     */
    public static native void NativeOnSaveImageToAlbumCallback(boolean isSuccess, int code);

    /**
     * reqCode is the value the caller passed to reviewNickName or reviewWords, handed back so
     * native code can match the answer to its request.
     */
    public static native void NativeOnReviewResult(int reqCode, String jsonObject);

    public static native void NativeOnQuerySkuDetailCallback(String data);


    static {
        // Runs once, when the class is first used, so both libraries are loaded before any native
        // method here can be called. c_shared is loaded before Game.
        System.loadLibrary("c_shared");
        System.loadLibrary("Game");
    }

    /**
     * SdkMgr.init has to run before any SdkMgr.getInst() call in this class, and
     * NativeRegisterClass is called right after it. The static instance field is not set here.
     */
    public Channel(Activity activity) {
        m_activity = activity;

        SdkMgr.init(activity);
        NativeRegisterClass();

        // The manufacturer is lowercased, so any capitalization of it matches.
        is_meizu_phone = "meizu".equals(Build.MANUFACTURER.toLowerCase());

        // Overrides the field's default of true, so the splash chains skip step 3 and go straight
        // from the last logo to SplashRunnable.
        showHealth = false;
    }


    /**
     * Only logs when instance is null and then returns it unchanged. Callers get null until
     * initialize has run.
     */
    public static Channel getInstance() {
        Log.d("Channel", "getChannel");
        if (instance == null) {
            Log.d("Channel", "instance is null");
        }
        return instance;
    }

    public boolean isInitialized() {
        return m_is_init;
    }

    public boolean isInitializing() {
        return m_is_initializing;
    }

    /**
     * For the one channel compared here, a splash is shown before initialize. UCRunnable removes
     * it later, 1250 ms after ntInit succeeds.
     */
    public void preinitialize() {
        String channel = SdkMgr.getInst().getChannel();
        if (channel.equals("uc_platform")) {
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);
        }
    }

    /**
     * The lines before the guard run on every call: they set instance, the Pharos context, the
     * listener, the advert manager and the two properties. Only the ntInit block and the creation
     * of the screenshot manager are limited to the first call that is neither initialized nor
     * initializing.
     */
    public void initialize() {
        instance = this;
        SDKPharos.getInstance().setContext(m_activity);
        initPharosListener();
        AdvertMgr.getInst().init(m_activity);
        String installer = m_activity.getApplicationContext().getPackageManager()
                .getInstallerPackageName(m_activity.getApplicationContext().getPackageName());
        SdkMgr.getInst().setPropStr("INSTALLER_NAME", installer);
        // The API level is stored as decimal text, because the property is read back through the
        // string getter.
        SdkMgr.getInst().setPropStr("ANDROID_SDK_VERSION", String.valueOf(Build.VERSION.SDK_INT));
        Log.d("Messiah Channel", "INSTALLER_NAME:" + installer);
        if (!m_is_init && !m_is_initializing) {
            m_is_initializing = true;
            SdkMgr.getInst().setPropInt("GAME_ENGINE", 0);
            SdkMgr.getInst().setPropStr("JF_GAMEID", jellyGameid);
            SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL", jellyOpenLog);
            SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL", jellyPayLog);

            // the log key is built by interleaving both arrays
            char c[] = {'L', '_', 'E'};
            // The loop appends one char and then one string on each pass until both arrays are
            // used up. Because both arrays have three entries, every pass appends one of each.
            String s[] = {"OG", "K", "Y"};
            StringBuffer stringBuffer = new StringBuffer();
            int i = 0, j = 0;
            while (i < c.length || j < s.length) {
                if (i < c.length) {
                    stringBuffer.append(c[i++]);
                }
                if (j < s.length) {
                    stringBuffer.append(s[j++]);
                }
            }
            SdkMgr.getInst().setPropStr("JF_LOG_KEY", stringBuffer.toString());

            // finishInit reports 0 for success. Any other code goes to the exit dialog branch, and
            // in that case no listeners are registered and the splash chain does not start.
            SdkMgr.getInst().ntInit(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    Log.d("Messiah Channel", "onfinishInit:" + code);
                    if (code == 0) {
                        SdkMgr.getInst().setLoginListener(Channel.this, 1);
                        SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                        SdkMgr.getInst().setOrderListener(Channel.this, 1);
                        SdkMgr.getInst().setContinueListener(Channel.this, 1);
                        SdkMgr.getInst().setExitListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                        SdkMgr.getInst().setQueryRankListener(Channel.this, 1);
                        SdkMgr.getInst().setWebViewListener(Channel.this, 1);
                        SdkMgr.getInst().setExtendFuncListener(Channel.this, 1);
                        SdkMgr.getInst().setQRCodeListener(Channel.this, 1);
                        SdkMgr.getInst().setCodeScannerListener(Channel.this, 1);
                        SdkMgr.getInst().setVerifyListener(Channel.this, 1);
                        SdkMgr.getInst().setOnProtocolFinishListener(Channel.this, 1);
                        SdkMgr.getInst().setQuerySkuDetailsListener(Channel.this, 1);
                        Log.d("Messiah Channel", "succeed to init unisdk");
                        // Clearing this flag does not make the channel initialized. m_is_init
                        // stays false until the splash chain reaches SplashRunnable.
                        m_is_initializing = false;
                        // The Pharos listener is built in initialize before ntInit, but it is
                        // attached only after a successful init, so no Pharos results reach native
                        // code before that.
                        SDKPharos.getInstance().setPharosListener(pharosListener);
                        if (SdkMgr.getInst().getChannel().equals("iaround")) {
                            has_manager_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER");
                            has_switch_account_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT");
                            has_nearby_iaround = SdkMgr.getInst().hasFeature("FEATURE_HAS_NEARBY");
                        }
                        // Every branch ends in DynamicSplashByLaunchTimeRunnable and from there in
                        // SplashRunnable. For example, one channel is posted after 1000 ms to
                        // NubiaRunnable, which shows its own splash for 2500 ms before the
                        // launch-count splash. The two channels in the middle branch go through
                        // UCRunnable's 1250 ms wait.
                        if (SdkMgr.getInst().getChannel().equals("netease")) {
                            m_activity.runOnUiThread(new DynamicSplashByLaunchTimeRunnable());
                        } else if (SdkMgr.getInst().getChannel().equals("uc_platform") || SdkMgr.getInst().getChannel().equals("huawei")) {
                            Log.d("Messiah Channel", "uc_platform");
                            m_activity.runOnUiThread(new UCRunnable());
                        } else {
                            if (SdkMgr.getInst().getChannel().equals("nubia")) {
                                Log.d("Messiah Channel", "nubia");
                                // This branch posts on a Handler built on the thread running
                                // finishInit. The other branches use runOnUiThread.
                                new Handler().postDelayed(new NubiaRunnable(), 1000);
                            } else {
                                m_activity.runOnUiThread(new DynamicSplashByLaunchTimeRunnable());
                            }
                        }
                    } else {
                        Log.e("Messiah Channel", "fail to init unisdk");
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle);
                        builder.setPositiveButton(R.string.messiah_exit_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        });
                        // With cancelling and outside touches both disabled, the exit button is
                        // the only way to close the dialog.
                        builder.setCancelable(false);
                        builder.setMessage(R.string.messiah_exit_content).setTitle(R.string.messiah_exit_title);
                        AlertDialog alertDialog = builder.create();
                        alertdialog = alertDialog;
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            });

            // Created only on the first guarded call. Until then startScreenShotListen does
            // nothing, because the manager is still null.
            screenShotListenManager = ScreenShotListenManager.newInstance(m_activity);
        }
    }

    public void initPharosListener() {
        pharosListener = new PharosListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // The three checks are independent. A result that has more than one of the keys
                // triggers each matching native call, and each call gets the whole JSON text.
                if (jsonObject.has("policy")) {
                    NativeOnPharosProbe(jsonObject.toString());
                }
                if (jsonObject.has("qos")) {
                    NativeOnPharosQos(jsonObject.toString());
                }
                if (jsonObject.has("server")) {
                    NativeOnPharosHarbor(jsonObject.toString());
                }
            }
        };
    }

    public void login() {
        Log.d("Messiah Channel", "login");
        SdkMgr.getInst().ntLogin();
    }

    public void logout() {
        Log.d("Messiah Channel", "logout");
        SdkMgr.getInst().ntLogout();
    }

    public void openManager() {
        Log.d("Messiah Channel", "openManager");
        SdkMgr.getInst().ntOpenManager();
    }

    public void openNearby() {
        Log.d("Messiah Channel", "openNearby");
        SdkMgr.getInst().ntOpenNearby();
    }

    public void openEchoes() {
        Log.d("Messiah Channel", "openEchoes");
        SdkMgr.getInst().ntOpenEchoes();
    }

    public void switchAccount() {
        Log.d("Messiah Channel", "switchAccount");
        SdkMgr.getInst().ntSwitchAccount();
    }

    public void gameSuccessLogin() {
        Log.d("Messiah Channel", "gameSuccessLogin");
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    public void uploadUserInfo() {
        Log.d("Messiah Channel", "uploadUserInfo");
        SdkMgr.getInst().ntUpLoadUserInfo();
    }

    public void guestBind() {
        Log.d("Messiah Channel", "guestBind");
        SdkMgr.getInst().ntGuestBind();
    }

    /**
     * Keys build up across calls until regProduct or clearSdkPids. Putting the same key again
     * replaces its earlier value.
     */
    public void updateSdkPids(String key, String value) {
        Log.d("Messiah Channel", "updateSdkPids");
        if (sdkPids == null) {
            sdkPids = new HashMap<String, String>();
        }
        sdkPids.put(key, value);
    }

    public void clearSdkPids() {
        Log.d("Messiah Channel", "clearSdkPids");
        sdkPids = null;
    }

    @Override
    public void loginDone(int errCode) {
        Log.d("Messiah Channel", "login code:" + errCode + " current thread:" + Thread.currentThread().getId());
        if (errCode == 0) {
            Log.d("Messiah Channel", "LOGIN_SUCCESS\nuid:" + SdkMgr.getInst().getPropStr("UIN"));
            NativeOnLogin();
        } else if (errCode == 1) {
            Log.d("Messiah Channel", "用户取消登录");
        } else if (errCode == 2) {
            Log.d("Messiah Channel", "用户名或者密码错误");
        } else if (errCode == 3) {
            Log.d("Messiah Channel", "网络不可用");
        } else if (errCode == 4) {
            Log.d("Messiah Channel", "sdk服务器错误导致无法登录");
        } else if (errCode == 5) {
            Log.d("Messiah Channel", "网络超时");
        } else if (errCode == 6) {
            Log.d("Messiah Channel", "sdk还未初始化");
        } else if (errCode == 11) {
            Log.d("Messiah Channel", "需要游戏服二次确认");
        } else {
            Log.d("Messiah Channel", "未知错误");
        }
        NativeOnLoginDoneWithDetail(errCode);
    }

    public void continueGame() {

    }

    @Override
    public void logoutDone(int errCode) {
        Log.d("Messiah Channel", "logout code:" + errCode + " current thread:" + Thread.currentThread().getId());
        if (errCode == 0) {
            Log.d("Messiah Channel", "LOGOUT_SUCCESS");
            NativeOnLogout();
        } else if (errCode == 1) {
            Log.d("Messiah Channel", "退出失败");
        } else if (errCode == 2) {
            Log.d("Messiah Channel", "还未登录");
        } else if (errCode == 3) {
            Log.d("Messiah Channel", "由于token过期导致登录失效,需要cp重新登录");
            NativeOnLogout();
        } else {
            Log.d("Messiah Channel", "退出失败");
        }
    }

    @Override
    public void orderCheckDone(OrderInfo orderInfo) {
        if ((2 == orderInfo.getOrderStatus())
                || (1 == orderInfo.getOrderStatus())) {
            Log.d("Messiah Channel", "PAY_SUCCESS\norder:" + orderInfo.getOrderId() + "\ndone:" + orderInfo.getOrderStatus()
                    + "\nerr:" + orderInfo.getOrderErrReason() + "\norderChannel:" + orderInfo.getPayChannel());
        } else if (orderInfo.getOrderStatus() == 0) {
            Log.d("Messiah Channel", "PAY_FAIL:" + orderInfo.getOrderErrReason());
        } else if (3 == orderInfo.getOrderStatus()) {
            Log.d("Messiah Channel", "PAY_FAIL:" + orderInfo.getOrderErrReason());
        } else if (7 == orderInfo.getOrderStatus()) {
            Log.d("Messiah Channel", "PAY_FAIL:" + orderInfo.getOrderErrReason());
        } else if (8 == orderInfo.getOrderStatus()) {
            Log.d("Messiah Channel", "PAY_FAIL:" + orderInfo.getOrderErrReason());
        } else {
            Log.d("Messiah Channel", "PAY_FAIL");
        }
        NativeOnPaymentClosed(orderInfo.getOrderId(), orderInfo.getOrderStatus());
    }

    @Override
    public void orderConsumeDone(final OrderInfo orderInfo) {

    }

    @Override
    public void OnWebViewNativeCall(String method, String data) {
        NativeOnWebViewCallback(method, data);
    }

    public void openWebView(String method) {
        Log.d("Messiah Channel", "openWebView");
        SdkMgr.getInst().ntOpenWebView(method);
    }

    /**
     * The flag is ignored. Every call notifies native code, which can then ask isDarenUpdated for
     * the current state.
     */
    public void onIsDarenUpdated(boolean hasNotifacation) {
        NativeOnDarenUpdated();
    }

    public boolean isDarenUpdated() {
        return SdkMgr.getInst().ntHasNotification();
    }

    @Override
    public void onQueryRankFinished(List<AccountInfo> rank) {
        Log.d("Messiah Channel", "queryRankFinished, count: " + rank.size());
    }

    public void onUpdateRankFinished(boolean success) {

    }

    public void resetDetect() {

    }

    public void startDetect() {

    }

    public boolean hasLogin() {
        Log.d("Messiah Channel", "hasLogin");
        boolean isLogin = SdkMgr.getInst().hasLogin();
        Log.d("Messiah Channel", Boolean.toString(isLogin));
        return isLogin;
    }

    /**
     * For the cached channel, the three feature names come from the flags filled in finishInit.
     * Any other name, or any other channel, goes to SdkMgr.hasFeature.
     */
    public boolean hasFeature(String fea) {
        Log.d("Messiah Channel", "hasFeature");
        String channel = SdkMgr.getInst().getChannel();
        if (channel.equals("iaround")) {
            if (fea.equals("FEATURE_HAS_MANAGER")) {
                return has_manager_iaround;
            } else if (fea.equals("FEATURE_HAS_SWITCH_ACCOUNT")) {
                return has_switch_account_iaround;
            } else if (fea.equals("FEATURE_HAS_NEARBY")) {
                return has_nearby_iaround;
            }
        }
        return SdkMgr.getInst().hasFeature(fea);
    }

    /**
     * A key SdkMgr does not know is looked up in AdvertMgr next. If neither has it, the result is
     * the empty string, so the method never returns null.
     */
    public String getPropStr(String key) {
        Log.d("Messiah Channel", "getPropStr");
        String prop = SdkMgr.getInst().getPropStr(key);
        if (prop == null) {
            prop = AdvertMgr.getInst().getPropStr(key);
        }
        return prop == null ? "" : prop;
    }

    /**
     * Calls the hidden static SystemProperties.get(key, default) through reflection. The class
     * passed as the receiver is ignored for a static method. The result is "defaultValue" when the
     * property is unset or the lookup throws.
     */
    public String getProperty(String key) {
        String value = "defaultValue";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, "defaultValue"));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return value;
    }

    public void setPropStr(String key, String value) {
        Log.d("Messiah Channel", "setPropStr");
        SdkMgr.getInst().setPropStr(key, value);
    }

    public void setUserInfo(String key, String value) {
        Log.d("Messiah Channel", "setUserInfo");
        SdkMgr.getInst().setUserInfo(key, value);
    }

    public void setDetectPropStr(String key, String value) {

    }

    public void setDetectPropInt(String key, int value) {

    }

    public void setDetectPropKeyValue(String key, String value) {

    }

    /**
     * def is handed to SdkMgr as the fallback for a missing key.
     */
    public int getPropInt(String key, int def) {
        Log.d("Messiah Channel", "getPropInt");
        return SdkMgr.getInst().getPropInt(key, def);
    }

    public void setPropInt(String key, int value) {
        Log.d("Messiah Channel", "setPropInt");
        SdkMgr.getInst().setPropInt(key, value);
    }

    public String getChannel() {
        Log.d("Messiah Channel", "getChannel");
        String channel = SdkMgr.getInst().getChannel();
        Log.d("Messiah Channel", channel);

        return channel;
    }

    /**
     * A null from UniSdkUtils becomes the empty string, so native code always receives a string.
     * getIMSI does the same.
     */
    public String getIMEI() {
        String imei = UniSdkUtils.getMobileIMEI(m_activity);
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public boolean isEmulator() {
        return UniSdkUtils.isEmulator(m_activity);
    }

    public String getIMSI() {
        String imsi = UniSdkUtils.getMobileIMSI(m_activity);
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    public String getAuthTypeName() {
        Log.d("Messiah Channel", "getAuthTypeName");
        return SdkMgr.getInst().getAuthTypeName();
    }

    public String getPlatform() {
        Log.d("Messiah Channel", "getPlatform");
        return SdkMgr.getInst().getPlatform();
    }

    /**
     * A null version becomes the empty string.
     */
    public String getSdkVersion(String sdk) {
        Log.d("Messiah Channel", "getSdkVersion");
        String ver = SdkMgr.getInst().getSDKVersion(sdk);
        return ver == null ? "" : ver;
    }

    public boolean isBinded(String type) {
        Log.d("Messiah Channel", "isBinded");
        return SdkMgr.getInst().isBinded(type);
    }

    public void setFloatBtnVisible(boolean visible) {
        Log.d("Messiah Channel", "setFloatBtnVisible");
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public void getAnnouncementInfo() {
        Log.d("Messiah Channel", "getAnnouncementInfo");
        SdkMgr.getInst().ntGetAnnouncementInfo();
    }

    public String getPayChannelByPid(String pid) {
        Log.d("Messiah Channel", "getPayChannelByPid");
        return SdkMgr.getInst().getPayChannelByPid(pid);
    }

    public void drpf(String data) {
        Log.d("Messiah Channel", "drpf");
        SdkMgr.getInst().DRPF(data);
    }

    /**
     * Any pending sdkPids apply only to this product, and the map is cleared afterwards. For
     * example, updateSdkPids("a","x") followed by two regProduct calls sends {a:x} with the first
     * product and uses the plain overload for the second.
     */
    public void regProduct(String pid, String name, float price, int payType) {
        if (sdkPids == null) {
            OrderInfo.regProduct(pid, name, price, payType);
        } else {
            OrderInfo.regProduct(pid, name, price, payType, sdkPids);
            sdkPids = null;
        }
    }

    /**
     * cnsm becomes the order id and pType is stored as the order's etc field. The result arrives
     * later in orderCheckDone, which reports it through NativeOnPaymentClosed with the same order
     * id.
     */
    public void pay(String pid, String cnsm, String desc, String pType, String currencyType) {
        Log.d("Messiah Channel", "pay");
        OrderInfo oInfo = new OrderInfo(pid);
        oInfo.setOrderId(cnsm);
        oInfo.setOrderDesc(desc);
        oInfo.setOrderEtc(pType);
        oInfo.setOrderCurrency(currencyType);
        SdkMgr.getInst().ntCheckOrder(oInfo);
    }

    public void openExitView() {
        Log.d("Messiah Channel", "openExitView");
        SdkMgr.getInst().ntOpenExitView();
    }

    public void showCompactView(boolean isShow) {
        Log.d("Messiah Channel", "showCompactView");
        SdkMgr.getInst().ntShowCompactView(isShow);
    }

    /**
     * The SDK exits first and the activity finishes next. Platform.Exit runs last.
     */
    @Override
    public void exitApp() {
        SdkMgr.getInst().exit();
        m_activity.finish();
        Platform.Exit();
    }

    @Override
    public void onOpenExitViewFailed() {
        NativeOnOpenExitViewFail();
    }


    public void presentQRCodeScanner(String description, int onResultScanId) {
        Log.d("Messiah Channel", "presentQRCodeScanner");
        SdkMgr.getInst().ntPresentQRCodeScanner(description, onResultScanId);
    }


    public void verifyMobile() {
        Log.d("Messiah Channel", "verifyMobile");
        SdkMgr.getInst().ntVerifyMobile(0);
    }

    @Override
    public void onSuccess(int code, String message) {
        // Success is sent as two empty strings. A failure always carries the code as decimal text,
        // so native code can treat an empty code as success.
        NativeOnMobileVerify("", "");
    }

    @Override
    public void onFailure(int code, String message) {
        NativeOnMobileVerify(Integer.toString(code), message);
    }

    @Override
    public void onProtocolFinish(int show) {
        NativeOnProtocolFinish(show);
    }

    public void queryFriendList() {
        SdkMgr.getInst().ntQueryFriendList();
    }

    public void queryFriendListInGame() {
        SdkMgr.getInst().ntQueryFriendListInGame();

    }

    public void queryAvailableInvitees() {
        SdkMgr.getInst().ntQueryAvailablesInvitees();
    }

    public void queryMyAccount() {
        SdkMgr.getInst().ntQueryMyAccount();
    }

    @Override
    public void onInviteFriendListFinished(List<String> result) {

    }

    @Override
    public void onApplyFriendFinished(boolean result) {

    }

    @Override
    public void onInviterListFinished(List<AccountInfo> list) {

    }

    @Override
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> list) {
        // Each AccountInfo becomes one JSON object in the array. An empty list sends "[]", and the
        // two friend-list handlers below do the same.
        JSONArray jarray = new JSONArray();
        for (AccountInfo info : list) {
            jarray.put(AccountInfo.obj2Json(info));
        }
        NativeOnQueryAvailableInviteesCallback(jarray.toString());
    }

    @Override
    public void onQueryFriendListFinished(List<AccountInfo> list) {
        JSONArray jarray = new JSONArray();
        for (AccountInfo info : list) {
            jarray.put(AccountInfo.obj2Json(info));
        }
        NativeOnQueryFriendListCallback(jarray.toString());
    }

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> list) {
        JSONArray jarray = new JSONArray();
        for (AccountInfo info : list) {
            jarray.put(AccountInfo.obj2Json(info));
        }
        NativeOnQueryFriendListInGameCallback(jarray.toString());
    }

    @Override
    public void onQueryMyAccountFinished(AccountInfo info) {
        // Sends a single JSON object, not an array.
        NativeOnQueryMyAccountCallback(AccountInfo.obj2Json(info).toString());
    }

    public void extendFunc(String data) {
        SdkMgr.getInst().ntExtendFunc(data);
    }

    public void extendFunc(String data, Object... obs) {
        SdkMgr.getInst().ntExtendFunc(data, obs);
    }

    public void extendFuncSetRecordContext(String name, int x, int y, int w, int h) {
        // The SDK receives the arguments in the order x, current EGL context, y, w, h. The context
        // is the one current on the calling thread, so this must be called on the render thread
        // for the SDK to get a real context.
        Object[] p = new Object[]{x, EGL14.eglGetCurrentContext(), y, w, h};
        SdkMgr.getInst().ntExtendFunc(name, p);
    }

    public void extendFuncPushGameVoiceData(String name, byte[] data) {
        // The data array is passed as the only element of the argument array.
        Object[] p = new Object[]{data};
        SdkMgr.getInst().ntExtendFunc(name, p);
    }

    public void startEnvironment(String s, String s1, String s2) {
        EnvManager.initSDK(m_activity, s, s1, s2);
    }

    public void setEnvironmentLogEnable(boolean enable) {
        EnvManager.enableLog(enable);
    }

    public void reviewNickName(String nickname, int reqCode) {
        // The review runs inside this call, so the native callback fires before the method
        // returns, carrying the caller's reqCode.
        NativeOnReviewResult(reqCode, EnvManager.reviewNicknameV2(nickname));
    }

    public void reviewWords(String content, String channel, String level, int reqCode) {
        // EnvManager takes channel, level and content in that order, which differs from the order
        // of this method's own parameters.
        NativeOnReviewResult(reqCode, EnvManager.reviewWordsV2(channel, level, content));
    }

    @Override
    public void onExtendFuncCall(String data) {
        NativeOnExtendFunc(data);
    }

    public void createQRCode(String content, int ecl, int margin, String logoPath) {
        Log.d("Messiah Channel", "createQRCode");
        SdkMgr.getInst().ntCreateQRCode(content, ecl, margin, logoPath);
    }

    public void scanQRCode(String desc) {
        Log.d("Messiah Channel", "scanQRCode");
        SdkMgr.getInst().ntScannerQRCode(desc);
    }

    public void queryProductInfo(String type, String productIds) {
        Log.d("Messiah Channel", "queryProductInfo");
        // When the SDK lacks the feature, nothing is queried and querySkuDetailsFinished is never
        // called. ids are split on runs of whitespace; for example "a b  c" gives [a, b, c], while
        // a leading space adds an empty first id.
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_QUERYSKUDETAILS")) {
            String ids[] = productIds.split("\\s+");
            List<String> skuIds = new ArrayList<>();
            for (String id : ids) {
                skuIds.add(id);
            }
            SdkMgr.getInst().ntQuerySkuDetails(type, skuIds);
        }
    }

    @Override
    public void querySkuDetailsFinished(List<SkuDetailsInfo> list) {
        // Every SKU becomes one JSON object, in list order. An empty list sends "[]".
        JSONArray jarray = new JSONArray();
        for (SkuDetailsInfo sku : list) {
            JSONObject jobj = SkuDetailsInfo.obj2Json(sku);
            jarray.put(jobj);
        }
        NativeOnQuerySkuDetailCallback(jarray.toString());
    }

    /**
     * Native receives {"code":code,"result":result}, or an empty string if building the JSON fails.
     */
    @Override
    public void codeScannerFinish(int code, String result) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("code", code);
            jobj.put("result", result);
        } catch (JSONException e) {
            NativeOnScanQRCodeCallback("");
            return;
        }
        NativeOnScanQRCodeCallback(jobj.toString());
    }

    @Override
    public void createQRCodeDone(String result) {
        NativeOnCreateQRCodeCallback(result);
    }

    public void adTrackEvent(String type, String json) {
        // If json does not parse, the exception is logged and the event is still tracked with an
        // empty map. getString turns numbers and booleans into their text form.
        Map<String, String> eventInfoMap = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                eventInfoMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdvertMgr.getInst().trackEvent(type, eventInfoMap, null);
    }

    public void trackCustomEvent(String type, String item) {
        Log.d("Messiah Channel", "trackCustomEvent start");

        // The two fixed entries go in first, so a key in item with the same name replaces them.
        // For example, item {"event":"x"} replaces type. The map is then sent to ntExtendFunc as a
        // JSON object.
        Map<String, String> eventInfoMap = new HashMap<>();
        eventInfoMap.put("methodId", "ntTrackCustomEvent");
        eventInfoMap.put("event", type);
        try {
            JSONObject obj = new JSONObject(item);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                eventInfoMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=new JSONObject(eventInfoMap).toString();
        Log.d("Messiah Channel",data);
        SdkMgr.getInst().ntExtendFunc(data);
        Log.d("Messiah Channel", "trackCustomEvent over");
    }

    public void displayAchievement() {
        SdkMgr.getInst().ntDisplayAchievement();
    }

    public void updateAchievement(String aid, int percent) {
        SdkMgr.getInst().ntUpdateAchievement(aid, percent);
    }

    @Override
    public void onUpdateAchievement(boolean success) {

    }

    public String getAdvertisingId() {
        String id = AdvertMgr.getInst().getPropStr("ANDROID_ADVERTISING_ID");
        // A missing advertising id is returned as the empty string.
        return id == null ? "" : id;
    }

    public void initOrbit() {
        // Only the first call sets the download context and callback. Later calls do nothing, so
        // the listener is not replaced.
        if (!orbit_is_init) {
            Log.d("Messiah Channel", "InitOrbit");
            downloadListener = getDownloadListener();
            SdkMgr.getDLInst().setContext(m_activity);
            SdkMgr.getDLInst().setDownloadCallback(downloadListener);
            orbit_is_init = true;
        }
    }

    private DownloadListener getDownloadListener() {
        // Builds a new listener only when none is cached. initOrbit stores the result, so later
        // calls return that same object.
        return downloadListener == null ? new DownloadListener() {
            @Override
            public void onProgress(JSONObject result) {
                NativeOnDownloadProgress(result.toString());
            }

            @Override
            public void onFinish(JSONObject result) {
                byte[] fileBytes = null;
                int length = 0;
                try {
                    // The result has to hold a byte[] under "filebytes". A missing key throws
                    // JSONException, which leaves fileBytes null.
                    fileBytes = (byte[]) result.get("filebytes");
                    length = fileBytes.length;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Native code always receives a non-null array. When no bytes came back, it gets a
                // one-element array with length 0, so it should read only size bytes.
                if (fileBytes == null) {
                    fileBytes = new byte[1];
                    length = 0;
                }
                NativeOnDownloadFinish(result.toString(), length, fileBytes, false);
            }
        } : downloadListener;
    }

    public void downloadExtendFunc(String data) {
        Log.d("Messiah Channel", "downloadExtendFunc");
        SdkMgr.getDLInst().extendFunc(data);
    }

    @Override
    public void onKeyDown(int key, PadEvent event) {
    }

    @Override
    public void onKeyUp(int key, PadEvent event) {
    }

    @Override
    public void onLeftStick(float x, float y, PadEvent event) {
    }

    @Override
    public void onRightStick(float x, float y, PadEvent event) {
    }

    @Override
    public void onKeyPressure(int key, float pressure, PadEvent event) {

    }

    @Override
    public void onStateEvent(PadEvent event) {

    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true only after the event has been copied into SdkMgr properties. Without the
        // KEY_EVENT feature nothing is stored and false is returned.
        if (SdkMgr.getInst().hasFeature("KEY_EVENT")) {
            // The times are long values, so they are stored as decimal text through setPropStr.
            SdkMgr.getInst().setPropStr("KEY_EVENT_DOWN_TIME", String.valueOf(event.getDownTime()));
            SdkMgr.getInst().setPropStr("KEY_EVENT_EVENT_TIME", String.valueOf(event.getEventTime()));
            SdkMgr.getInst().setPropInt("KEY_EVENT_ACTION", event.getAction());
            SdkMgr.getInst().setPropInt("KEY_EVENT_CODE", event.getKeyCode());
            SdkMgr.getInst().setPropInt("KEY_EVENT_REPEAT", event.getRepeatCount());
            // A null device gives an empty name and ids of 0.
            SdkMgr.getInst().setPropStr("KEY_EVENT_DEVICE_NAME", (event.getDevice() != null) ? event.getDevice().getName() : "");
            SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_PRODUCTID", (event.getDevice() != null) ? event.getDevice().getProductId() : 0);
            SdkMgr.getInst().setPropInt("KEY_EVENT_DEVICE_VENDORID", (event.getDevice() != null) ? event.getDevice().getVendorId() : 0);
            return true;
        }
        return false;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Works like dispatchKeyEvent. The float X and Y values are stored as decimal text, and
        // the call returns false when the MOTION_EVENT feature is missing.
        if (SdkMgr.getInst().hasFeature("MOTION_EVENT")) {
            SdkMgr.getInst().setPropStr("MOTION_EVENT_DOWN_TIME", String.valueOf(event.getDownTime()));
            SdkMgr.getInst().setPropStr("MOTION_EVENT_EVENT_TIME", String.valueOf(event.getEventTime()));
            SdkMgr.getInst().setPropInt("MOTION_EVENT_ACTION", event.getAction());
            SdkMgr.getInst().setPropStr("MOTION_EVENT_X", String.valueOf(event.getX()));
            SdkMgr.getInst().setPropStr("MOTION_EVENT_Y", String.valueOf(event.getY()));
            SdkMgr.getInst().setPropInt("MOTION_EVENT_META_STATE", event.getMetaState());
            SdkMgr.getInst().setPropStr("MOTION_EVENT_DEVICE_NAME", (event.getDevice() != null) ? event.getDevice().getName() : "");
            SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_PRODUCTID", (event.getDevice() != null) ? event.getDevice().getProductId() : 0);
            SdkMgr.getInst().setPropInt("MOTION_EVENT_DEVICE_VENDORID", (event.getDevice() != null) ? event.getDevice().getVendorId() : 0);
            return true;
        }
        return false;
    }

    public void OnPause() {
        Log.d("Messiah Channel", "native activity onPause");
        SdkMgr.getInst().handleOnPause();
        // Tracks ON_PAUSE with a single key whose value is empty; onResume sends ON_RESUME the
        // same way.
        Map<String, String> facebookParamMap = new HashMap<>();
        facebookParamMap.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_PAUSE", facebookParamMap, null);
        // Screenshot listening stops on pause and starts again in onResume, so screenshots are
        // reported only while the activity is resumed.
        stopScreenShotListen();
    }

    public void onStart() {
        Log.d("Messiah Channel", "native activity onStart");
        SdkMgr.getInst().handleOnStart();
    }

    public void onRestart() {
        Log.d("Messiah Channel", "native activity onRestart");
        SdkMgr.getInst().handleOnRestart();
    }

    public void onStop() {
        Log.d("Messiah Channel", "native activity onStop");
        SdkMgr.getInst().handleOnStop();
    }

    public void onDestroy() {
        Log.d("Messiah Channel", "native activity onDestroy");
        // Only the channel compared here calls SdkMgr.exit when the activity is destroyed.
        if ("huawei".equals(SdkMgr.getInst().getChannel())) {
            SdkMgr.getInst().exit();
        }
    }

    public void onResume() {
        Log.d("Messiah Channel", "native activity onResume");
        SdkMgr.getInst().handleOnResume();
        Map<String, String> facebookParamMap = new HashMap<>();
        facebookParamMap.put("facebook", "");
        AdvertMgr.getInst().trackEvent("ON_RESUME", facebookParamMap, null);
        startScreenShotListen();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Messiah Channel", "native activity onActivityResult");
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("Messiah Channel", "native activity onWindowFocusChanged");
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("Messiah Channel", "native activity onConfigurationChanged");
        SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        Log.d("Messiah Channel", "native activity onNewIntent");
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d("Messiah Channel", "native activity onSaveInstanceState");
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
    }

    public void onBackPressed() {
        Log.d("Messiah Channel", "native activity onBackPressed");
        SdkMgr.getInst().handleOnBackPressed();
    }

    /**
     * Shows the splash screens depending on whether the game has been launched before.
     */
    public class DynamicSplashByLaunchTimeRunnable implements Runnable {

        private int getLaunchCount() {
            // The count is kept under "launchTime" in the private "launchRecord" preferences, and
            // it is 0 until the first write.
            SharedPreferences p = m_activity.getApplicationContext().getSharedPreferences("launchRecord", Context.MODE_PRIVATE);
            return p.getInt("launchTime", 0);
        }

        private void setLaunchCount(int l) {
            Context context = m_activity.getApplicationContext();
            SharedPreferences p = context.getSharedPreferences("launchRecord", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.putInt("launchTime", l);
            // commit writes the value to storage before returning, so the count is saved before
            // the splash steps are scheduled.
            editor.commit();
        }

        @Override
        public void run() {
            int launchTime = getLaunchCount();
            // The first launch reads 0, stores 1 and shows the two-logo sequence. Every later
            // launch shows the combined logo once, fades it in, fades it out at 1500 ms, and moves
            // on at 2500 ms.
            boolean isOlder = launchTime > 0;
            setLaunchCount(launchTime + 1);
            if (isOlder) {
                SplashDialog.removeSplash();

                SplashDialog.showSplash(m_activity, R.drawable.logo_splash_all, true, true);

                SplashDialog.autoSetLogoCenterWithBlack(m_activity);

                SplashDialog.startAnimation(m_activity, R.anim.gradually_show);

                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                SplashDialog.startAnimation(m_activity, R.anim.gradually_hide);

                            }
                        }
                        , 1500);

                if (showHealth) {
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    SplashDialog.removeSplash();
                                    // Skips the two logos and goes straight to the health splash,
                                    // step 3.
                                    m_activity.runOnUiThread(new DoubleSplashRunnable(3));
                                }
                            }
                            , 2500);
                } else {
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    SplashDialog.removeSplash();
                                    // With showHealth false, the repeat-launch path reaches
                                    // SplashRunnable after 2500 ms.
                                    m_activity.runOnUiThread(new SplashRunnable(Channel.instance));
                                }
                            }
                            , 2500);
                }
            } else {
                SplashDialog.removeSplash();
                m_activity.runOnUiThread(new DoubleSplashRunnable(1));
            }


        }

    }

    public class SplashRunnable implements Runnable {
        /**
         * The channel argument is ignored; run reads the outer Channel's fields directly.
         */
        public SplashRunnable(Channel channel) {
        }

        /**
         * Ends every splash chain. It leaves the engine splash showing, marks the channel
         * initialized, tells native code, and only then sets up push.
         */
        public void run() {
            int engineRes = R.drawable.engine_splash;
            SplashDialog.showSplash(m_activity, engineRes, false);
            m_is_init = true;
            Channel.NativeOnInitialized();
            Push.getInstance().realInitPushManager();
        }
    }

    public class UCRunnable implements Runnable {
        public UCRunnable() {
        }

        /**
         * Waits 1250 ms and then removes the splash shown in preinitialize before starting the
         * launch-count splash.
         */
        public void run() {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            SplashDialog.removeSplash();
                            m_activity.runOnUiThread(new DynamicSplashByLaunchTimeRunnable());
                        }
                    }
                    , 1250);
        }
    }

    public class DoubleSplashRunnable implements Runnable {
        /**
         * Step 1 shows the first logo and step 2 the second. Step 3 shows the health image, and
         * any other value falls back to the first logo and schedules nothing further.
         */
        int m_step;

        public DoubleSplashRunnable(int step) {
            m_step = step;
        }

        public void run() {
            int splash = R.drawable.logo_splash1;
            if (m_step == 2) {
                splash = R.drawable.logo_splash2;
            } else if (m_step == 3) {
                splash = R.drawable.logo_splash_health;
            }

            SplashDialog.showSplash(m_activity, splash, true, true);
            SplashDialog.startAnimation(m_activity, R.anim.gradually_show);

            // Every step fades in at once, starts fading out at 1500 ms, and moves to the next
            // step at 2500 ms. With showHealth false, a first launch reaches SplashRunnable after
            // 2500 + 2500 = 5000 ms.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            SplashDialog.startAnimation(m_activity, R.anim.gradually_hide);

                        }
                    }
                    , 1500);

            if (m_step == 1) {
                SplashDialog.autoSetLogoCenterWithBlack(m_activity);
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                SplashDialog.removeSplash();
                                m_activity.runOnUiThread(new DoubleSplashRunnable(m_step + 1));

                            }
                        }
                        , 2500);
            } else if (m_step == 2) {
                // Whether step 3 comes next is chosen here. Without the health splash, step 2 goes
                // straight to SplashRunnable.
                final Runnable runnable = showHealth ? new Runnable() {
                    public void run() {
                        SplashDialog.removeSplash();
                        m_activity.runOnUiThread(new DoubleSplashRunnable(m_step + 1));

                    }
                } : new Runnable() {
                    public void run() {
                        SplashDialog.removeSplash();
                        m_activity.runOnUiThread(new SplashRunnable(Channel.instance));

                    }
                };
                new Handler().postDelayed(runnable
                        , 2500);
            } else if (m_step == 3) {
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                SplashDialog.removeSplash();
                                m_activity.runOnUiThread(new SplashRunnable(Channel.instance));
                            }
                        }
                        , 2500);

            }
        }
    }

    public class NubiaRunnable implements Runnable {

        public void run() {
            // Shows its own splash for 2500 ms, then removes it and starts the launch-count
            // splash.
            SplashDialog.showSplash(m_activity, R.drawable.logo_splash, true);

            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            SplashDialog.removeSplash();
                            m_activity.runOnUiThread(new DynamicSplashByLaunchTimeRunnable());

                        }
                    }
                    , 2500);
        }
    }

    public class EncodePNGRunnable implements Runnable {
        String _src;
        String _dst;
        String _reqcode;

        public EncodePNGRunnable(final String src, String dst, final String reqcode) {
            _src = src;
            _dst = dst;
            _reqcode = reqcode;
        }

        /**
         * The callback fires whether or not encoding worked. A missing or undecodable source makes
         * decodeFile return null, compress then throws, and only the log records the failure. PNG
         * output is lossless, so the quality value has no effect.
         */
        public void run() {
            try {
                Bitmap image = BitmapFactory.decodeFile(_src);
                File out = new File(_dst);
                FileOutputStream fos = new FileOutputStream(out);
                int quality = 90;
                image.compress(Bitmap.CompressFormat.PNG, quality, fos);
                fos.close();
            } catch (Exception e) {
                Log.d("Messiah Channel", "failed to encode PNG");
            }
            NativeOnEncodePNGCallback(_reqcode);
        }
    }

    public void encodePNGImage(String src, String dst, final String reqcode) {
        // The decoding and encoding run on the UI thread, and NativeOnEncodePNGCallback is called
        // there.
        m_activity.runOnUiThread(new EncodePNGRunnable(src, dst, reqcode));
    }

    private String getVideoPath(Uri uri) {
        // A null or file-scheme URI gives its path directly, and a content URI is resolved through
        // the DATA column. Any other scheme, or a query with no row or no such column, gives null.
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (null == scheme) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = m_activity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private Uri getUriFromFile(final File file) {
        Uri uri;
        // From Android N on, a file URI shared with the content resolver must come from
        // FileProvider; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null == FILE_PROVIDER) {
                FILE_PROVIDER = m_activity.getPackageName() + ".provider";
            }
            uri = FileProvider.getUriForFile(m_activity, FILE_PROVIDER, file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    private void publishPendingItem(Uri uri) {
        ContentValues values = new ContentValues();
        // Clearing IS_PENDING makes the inserted item visible in the album once its bytes have
        // been written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        m_activity.getContentResolver().update(uri, values, null, null);
    }

    private void notifyMediaStore(String filePath) {
        // Used on versions before Q, where the file goes straight into the public directory and
        // has to be scanned before it appears in the album.
        MediaScannerConnection.scanFile(m_activity.getApplicationContext(), new String[]{filePath}, null, null);
    }

    public void savePhotoToAlbum(final String path) {
        File src_image = new File(path);
        // A missing source file returns at once, with no callback and no output.
        if (!src_image.exists()) {
            return;
        }

        boolean enable_scoped_storage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);

        // Names have second precision in the pattern yyyyMMdd_HH_mm_ss. Before Q, a second save
        // within the same second deletes and replaces the first file.
        String timestamp = DateFormat.format("yyyyMMdd_HH_mm_ss", Calendar.getInstance(Locale.getDefault())).toString();
        String filename = "image_" + timestamp + ".jpg";

        File finalFile = null;
        ParcelFileDescriptor pfd = null;
        Uri destUri = null;

        // On Q and later, a pending MediaStore row is created under Pictures, written through a
        // file descriptor, and then published. Before Q, a real file is created in the public
        // Pictures directory and then scanned.
        if (enable_scoped_storage) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = m_activity.getContentResolver();
            // The row goes to external storage when it is mounted and to internal storage
            // otherwise.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                destUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                destUri = resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            }

            try {
                pfd = m_activity.getContentResolver().openFileDescriptor(destUri, "w");
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } else {
            File dir_image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            try {
                if (!dir_image.exists()) {
                    dir_image.mkdirs();
                }

                finalFile = new File(dir_image, filename);
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                finalFile.createNewFile();
            } catch (Throwable e) {
                Log.d("Messiah Channel", "fail to create jpeg file -> " + dir_image.getAbsolutePath());
                return;
            }
            destUri = getUriFromFile(finalFile);

            try {
                pfd = m_activity.getContentResolver().openFileDescriptor(destUri, "w");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Bitmap bitmap = BitmapFactory.decodeFile(src_image.getAbsolutePath());
        // When the full-size decode returns null, a second attempt decodes at half width and half
        // height, a quarter of the pixels.
        if (null == bitmap) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(src_image.getAbsolutePath(), options);
        }

        if (null == bitmap) {
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            // Whatever the source format, the output is always JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Q and later publish the pending row. Older versions scan the file path, and finalFile is
        // set on that path.
        if (enable_scoped_storage) {
            publishPendingItem(destUri);
        } else {
            notifyMediaStore(finalFile.getAbsolutePath());
        }
    }

    /**
     * 保存视频到相册
     *
     * @param path
     */
    public void saveVideoToAlbum(final String path) {

        // A pending MediaStore row is used from Q on, and a plain file in the public Movies
        // directory before Q. When the app targets R or later, it writes through the content URI
        // instead of the file path.
        boolean enable_scoped_storage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        boolean target_android11 = (m_activity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R);

        String timestamp = DateFormat.format("yyyyMMdd_HH_mm_ss", Calendar.getInstance(Locale.getDefault())).toString();
        String filename = "video_" + timestamp + ".mp4";

        File finalFile = null;
        Uri destUri = null;

        if (enable_scoped_storage) {
            ContentValues media = new ContentValues();
            media.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            media.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            media.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            media.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver resolver = m_activity.getContentResolver();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                destUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media);
            } else {
                destUri = resolver.insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, media);
            }

            // Apps targeting below R resolve the inserted row to a filesystem path and write to it
            // as a plain file.
            if (!target_android11) {
                finalFile = new File(getVideoPath(destUri));
            }
        } else {
            File dir_movie = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            try {
                if (!dir_movie.exists()) {
                    dir_movie.mkdirs();
                }

                finalFile = new File(dir_movie, filename);
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                finalFile.createNewFile();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d("Messiah Channel", "Cannot create file at:  " + dir_movie);
                return;
            }
        }

        // Copies in 1 MiB chunks until read returns -1. For example, a 2.5 MiB video takes three
        // reads and writes.
        byte[] buffer = new byte[1024 * 1024];
        FileInputStream in;
        OutputStream out;
        try {
            in = new FileInputStream(path);
            if (target_android11 && enable_scoped_storage) {
                out = m_activity.getContentResolver().openOutputStream(destUri);
            } else {
                out = new FileOutputStream(finalFile);
            }

            int n = 0;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Publishing or scanning runs only when the copy finished without an exception.
        if (enable_scoped_storage) {
            publishPendingItem(destUri);
        } else {
            notifyMediaStore(finalFile.getAbsolutePath());
        }
    }

    public String getDnsNameserver() {
        Log.d("Messiah Channel", "getDnsNameserver");
        // From Android O on, the properties are not read and the empty string is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return "";
        }
        ArrayList<String> serverList = new ArrayList<String>();
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get",
                    new Class[]{String.class});
            final String[] servers = {"net.dns1",
                    "net.dns2"};
            for (int i = 0; i < servers.length; i++) {
                String key = servers[i];
                String v = null;
                // The static get(key) is called with a null receiver, and a null result skips the
                // key.
                if (null != (v = (String) method.invoke(null, key))) {
                    // Keeps values shaped like dotted IPv4 or lowercase colon-separated IPv6, and
                    // drops repeats. Two identical values therefore give one entry, and a single
                    // kept value gives no comma.
                    if ((v.matches("^\\d+(\\.\\d+){3}$") ||
                            v.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$")) &&
                            !serverList.contains(v)) {
                        serverList.add(v);
                    }
                }
            }
            StringBuilder d = new StringBuilder();
            // Entries are joined with commas and no trailing comma, in net.dns1, net.dns2 order.
            for (int j = 0, l = serverList.size(); j < l; j++) {
                String s = serverList.get(j);
                if (j < l - 1) {
                    d.append(s).append(',');
                } else {
                    d.append(s);
                }

            }
            return d.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void clipScreenShotImage(String imagePath, int x, int y, int width, int height) {
        Log.d("clipScreenShotImage", "imagePath: " + imagePath + "x: " + x + "y: " + y + "width: " + width + "height: " + height);
        // The image at imagePath is replaced by the clipped area, saved as JPEG. Any failure is
        // only logged, and native code gets the same path either way.
        try {
            Bitmap bitmap = loadClipImage(imagePath, x, y, width, height);
            // 保存图片
            saveBitmap(imagePath, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NativeOnClipImageCallback(imagePath);
    }

    /**
     * Both storage permissions must already be granted. Otherwise it requests them with
     * REQUEST_CODE (1024) and reports (false, 1) at once; the save is not retried when the grant
     * arrives. With permissions granted it reports (true, 0), or (false, 0) if a step in the try
     * threw. The source file is replaced by the clip before it is copied to the album.
     */
    public void saveImageToAlbum(String imageName, String imagePath, int x, int y, int width, int height) {
        if ((ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            Log.d("saveImageToAlbum", "imageName: " + imageName + "imagePath: " + imagePath + "x: " + x + "y: " + y + "width: " + width + "height: " + height);
            try {
                Bitmap clip = loadClipImage(imagePath, x, y, width, height);
                // The clip overwrites the source file before savePhotoToAlbum copies it, so the
                // album gets the clipped image.
                saveBitmap(imagePath, clip);
                // 保存图片到相册
                savePhotoToAlbum(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                Channel.NativeOnSaveImageToAlbumCallback(false, 0);
                return;
            }
            Channel.NativeOnSaveImageToAlbumCallback(true, 0);
        } else {
            ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            Log.e("Messiah Channel", "requestPermissions READ_EXTERNAL_STORAGE permission");
            Channel.NativeOnSaveImageToAlbumCallback(false, 1);
        }
    }

    public void sysShare(String imagePath) {
        Log.d("SysShare", "imagePath: " + imagePath);
        try {
            // Any failure in sharing is logged and goes no further, and native code gets no
            // result.
            ShareUtils.shareMsg(m_activity, imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 使用系统分享,从游戏外部调用分享链接接口
    public void sysShareLink(String title, String content, String shareUrl) {
        Log.d("SysShareLink", "shareURL: " + shareUrl);
        try {
            ShareUtils.shareMsgLink(m_activity, title, content, shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动截图监听
     */
    private void startScreenShotListen() {
        // Each start attaches a new listener that passes the screenshot path to native code. The
        // flag stops a second start from attaching another listener.
        if (!isHasScreenShotListener && screenShotListenManager != null) {
            screenShotListenManager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        public void onShot(String imagePath) {
                            Log.d("msg", "Channel -> onShot: get screen shot path：" + imagePath);
                            Channel.NativeOnTakeScreenShotCallback(imagePath);
                        }
                    }
            );
            screenShotListenManager.startListen();
            isHasScreenShotListener = true;
        }
    }

    /**
     * 关闭截图监听
     */
    private void stopScreenShotListen() {
        // Stops listening only when a listener was started, so calling this repeatedly from
        // onPause is harmless.
        if (isHasScreenShotListener && screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            isHasScreenShotListener = false;
        }
    }

    /**
     * 剪切图片的函数
     *
     * @param imgSrc String 图片源地址)
     * @param X      int 截图起始点X坐标(相对于图片左上角X坐标)
     * @param Y      int 截图起始点Y坐标(相对于图片左上角Y坐标)
     * @param width  int 截图宽度
     * @param height int 截图高度
     */
    private Bitmap loadClipImage(final String imgSrc, final int X, final int Y, final int width, final int height) {
        // The rectangle has to fit inside the decoded image, or createBitmap throws
        // IllegalArgumentException. For example, a 1080-wide image allows X=100 with width 980,
        // but not width 981. A file that fails to decode makes bitmap null and also throws.
        Log.d("clipImage", "imagePath:" + imgSrc);
        Bitmap bitmap = BitmapFactory.decodeFile(imgSrc);
        // 得到新图象
        Bitmap destBitmap = Bitmap.createBitmap(bitmap, X, Y, width, height);
        return destBitmap;
    }

    /**
     * 向本地存图片的函数
     *
     * @param bitmap 要保存的图片
     */
    private void saveBitmap(String imgPath, Bitmap bitmap) {
        // Overwrites imgPath with the bitmap as JPEG at quality 80. I/O errors are only logged, so
        // the caller cannot tell that the write failed, while a null bitmap still throws to the
        // caller.
        Log.d("SaveBitmap", "Ready to save picture");
        File f = new File(imgPath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.d("SaveBitmap", "The picture is save to your phone!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到相册，用图片名和Bitmap
     *
     * @param picName 图片名
     * @param bitmap  图片Bitmap
     */
    private boolean saveBitmapToAlbumByName(String picName, Bitmap bitmap) {
        // For the first brand string, compared case-sensitively, and the second, compared ignoring
        // case, the file goes under DCIM/Camera. Every other brand saves directly under DCIM.
        Log.d("saveBitmapByName", "Ready to save picture");
        String path = "";
        String brand = Build.BRAND;
        if (brand.equals("xiaomi")) {
            // 小米
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picName;
        } else if (brand.equalsIgnoreCase("Huawei")) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picName;
        } else {
            //其它
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + picName;
        }
        return saveBitmapToAlbum(path, picName, bitmap);
    }

    /**
     * 保存图片到相册，用图片路径和Bitmap
     *
     * @param picPath 图片路径
     * @param picName 图片名字
     * @param bitmap  图片Bitmap
     */
    private boolean saveBitmapToAlbum(String picPath, String picName, Bitmap bitmap) {
        // Writes the JPEG first and registers it after. Missing storage permissions are requested,
        // but the method does not wait for the answer.
        Log.d("Save Bitmap", "Ready to save picture");
        try {
            File f = new File(picPath);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fileOutputStream = null;
            fileOutputStream = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.d("Save Bitmap", "The picture is save to your phone!");

            // 其次把文件插入到系统图库
            if ((ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                Log.e("Messiah Channel", "requestPermissions READ_EXTERNAL_STORAGE permission");
            }

            // On Q and later, a MediaStore row pointing at the file's path is inserted. Older
            // versions hand the file to insertImage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 适配安卓Q，保存到公共路径
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), f.getAbsolutePath(), picName, null);
            }
            Log.d("Save Bitmap", "save file path: " + f.getAbsolutePath());

            // 最后通知图库更新
            Uri uri = Uri.fromFile(f);
            // A scan broadcast for the file is always sent after registration. The method returns
            // true whenever no exception was thrown.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            m_activity.sendBroadcast(intent);
            return true;
        } catch (IOException e) {
            Log.e("IOException", "IOException:" + e.getMessage().toString());
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.e("IOException", "IOException:" + e.getMessage().toString());
            e.printStackTrace();
            return false;
        }
    }

}
