/*
 * Provides a single shared facade that opens, drives and closes a web page, shown either as a
 * floating view or as a separate activity. A JSON or object config becomes one shared
 * WebViewConfig, which openWebView fills in with URL, cutout, full-screen, survey and user-agent
 * data before passing it to the float proxy or to an activity started for result. Later commands
 * read that shared config to pick a route: the float proxy singleton, a JSON message over the IPC
 * manager bound at open time, or the in-process activity singleton. openWebView must run first,
 * since it also stores the Activity that executeJSText and callbackToWeb post to. Host lifecycle
 * callbacks go to the float proxy when one exists and to ModulesManager, and onActivityResult also
 * clears the one-activity-open flag.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview.NgWebviewProxy2;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.ntunisdk.util.cutout.SingleScreenFoldingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWebView {
    private static final String TAG = "UniSDK NgWebView";
    /**
     * Volatile so that the double-checked locking in getInst hands other threads a fully built
     * instance.
     */
    private static volatile NgWebView ngwebview;
    /**
     * Shared config that every later command reads to choose its route. It is replaced by
     * setWebViewConfig, and by openWebView when given a non-null config; until then it holds
     * defaults.
     */
    private WebViewConfig mWebViewConfig = new WebViewConfig();
    private WebViewCallback mWebViewCallback;
    /**
     * True while an activity-mode page counts as open, which blocks a second activity open until
     * onActivityResult clears it. Float views neither set nor check it.
     */
    private boolean isActivityHasOpen = false;
    private boolean isDebug = false;
    /**
     * Activity from the last openWebView that passed the context check. executeJSText and
     * callbackToWeb post their work to its UI thread, and handleSpecialModel casts it.
     */
    private Context mContext;
    /**
     * Created and bound on each activity open that is not single-process. While set, and the
     * config is not single-process, later commands send JSON messages through it.
     */
    private IPCWebViewManager mIPCManager;
    /**
     * Written into the user agent after the ngwebview/ marker.
     */
    private final String SDK_VERSION = "6.1";
    private final String source = "NgWebView";
    private final String moduleName = "ngWebViewGeneral";
    /**
     * Request code used to start the activity. Together with RESULT_HAS_OPEN_CODE it marks the
     * only result that may clear isActivityHasOpen.
     */
    private static final int REQUEST_HAS_OPEN_CODE = 2099;
    private static final int RESULT_HAS_OPEN_CODE = 1099;

    /**
     * 获取NgWeb实例
     *
     * @return NgWeb实例
     */
    public static NgWebView getInst() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (ngwebview == null) {
            synchronized (NgWebView.class) {
                if (ngwebview == null) {
                    ngwebview = new NgWebView();
                    return ngwebview;
                }
            }
        }
        return ngwebview;
    }

    /**
     * 设置调试模式
     *
     * @param isDmode 是否打开调试
     */
    public void setDebugMode(boolean isDmode) {
        // The value is only copied into NgWebviewLog.isDebug at the start of openWebView, so a
        // change takes effect on the next open.
        isDebug = isDmode;
    }

    /**
     * 设置WebView配置
     *
     * @param configJson WebView配置，json格式
     */
    public void setWebViewConfig(String configJson) {
        // A null string keeps the current config. Otherwise the config is replaced whole, so no
        // field from an earlier config survives.
        if (configJson == null) {
            NgWebviewLog.e(TAG, "setWebViewConfig configJson is null ");
            return;
        }
        NgWebviewLog.d(TAG, "configJson: " + configJson);
        try {
            // Missing keys take the org.json defaults: empty string, false, 0, or NaN for
            // loadingScale. The exception is isFloatView, which defaults to true. Example:
            // {"width":800} gives width 800, height 0 and float view true.
            mWebViewConfig = new WebViewConfig();
            JSONObject json = new JSONObject(configJson);
            mWebViewConfig.setAdditionalUserAgent(json.optString("additionalUserAgent"));
            mWebViewConfig.setCustomJS(json.optString("customJS"));
            mWebViewConfig.setInterceptSchemes(json.optString("interceptSchemes"));
            mWebViewConfig.setH5Padding(json.optString("h5Padding"));
            mWebViewConfig.setAnimationPath(json.optString("animationPath"));
            mWebViewConfig.setLoadingBackgroundPath(json.optString("loadingBackgroundPath"));
            mWebViewConfig.setFloating(json.optString("floating"));
            mWebViewConfig.setWebviewCtx(json.optString("webviewCtx"));
            mWebViewConfig.setScriptVersion(json.optString("scriptVersion"));
            mWebViewConfig.setShowGifLoading(json.optBoolean("isShowGifLoading"));
            mWebViewConfig.setLoadingScale((float) json.optDouble("loadingScale"));
            mWebViewConfig.setX(json.optInt("x"));
            mWebViewConfig.setY(json.optInt("y"));
            mWebViewConfig.setWidth(json.optInt("width"));
            mWebViewConfig.setHeight(json.optInt("height"));
            mWebViewConfig.setFullScreen(json.optBoolean("isFullScreen"));
            mWebViewConfig.setNavigationBarVisible(json.optBoolean("navigationBarVisible"));
            mWebViewConfig.setEnableRtl(json.optBoolean("enableRTL"));
            mWebViewConfig.setCallBackWhenClickWebview(json.optBoolean("isCallBackWhenClickWebview"));
            mWebViewConfig.setOrientation(json.optInt("orientation"));
            mWebViewConfig.setAdaptiveNotch(json.optBoolean("isAdaptiveNotch"));
            mWebViewConfig.setAdsorbable(json.optBoolean("isAdsorbable"));
            mWebViewConfig.setShowFullScreenBtn(json.optBoolean("isShowFullScreenBtn"));
            mWebViewConfig.setDraggable(json.optBoolean("isDraggable"));
            mWebViewConfig.setCloseButtonVisible(json.optBoolean("closeButtonVisible"));
            mWebViewConfig.setCloseBtnOriginX(json.optInt("closeBtnOriginX"));
            mWebViewConfig.setCloseBtnOriginY(json.optInt("closeBtnOriginY"));
            mWebViewConfig.setCloseBtnOriginWidth(json.optInt("closeBtnOriginWidth"));
            mWebViewConfig.setCloseBtnOriginHeight(json.optInt("closeBtnOriginHeight"));
            mWebViewConfig.setBackgroundColor(json.optString("backgroundColor"));
            mWebViewConfig.setNavigationBarLayoutOption(json.optInt("navigationBarLayoutOption"));
            mWebViewConfig.setFloatView(json.optBoolean("isFloatView",true));
            mWebViewConfig.setCloseHorAndVerAdaptable(json.optBoolean("isCloseHorAndVerAdaptable"));
            mWebViewConfig.setShowCamera(json.optBoolean("isShowCamera"));
        } catch (JSONException e) {
            // Unlike the openWebView(String) overload, invalid JSON here throws a RuntimeException
            // to the caller. Because the config was reset above, it is left holding defaults.
            throw new RuntimeException(e);
        }
    }

    public void setWebViewConfig(WebViewConfig webViewConfig) {
        if (webViewConfig == null) {
            NgWebviewLog.e(TAG, "setWebViewConfig WebViewConfig is null ");
            return;
        }
        // The caller's object itself is stored, so changes openWebView makes later, such as the
        // URL and user agent, appear in it.
        mWebViewConfig = webViewConfig;
    }

    public WebViewCallback getWebViewCallback() {
        // Returns the stored callback, or null after an error log when none was set.
        if (mWebViewCallback == null) {
            NgWebviewLog.e(TAG, "getWebViewCallback webViewCallback is null ");
            return null;
        }
        return mWebViewCallback;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        // A null callback is logged but still stored, which clears any earlier one. Each float
        // proxy built in openWebView takes the callback held at that moment, so set it before
        // opening.
        if (webViewCallback == null) {
            NgWebviewLog.e(TAG, "setWebViewCallback webViewCallback is null ");
        }
        mWebViewCallback = webViewCallback;
    }


    /**
     * 滑动区域Padding px单位转dip
     *
     * @param context 上下文
     * @param padding 滑动区域Padding
     * @return 单位转换后的padding值
     */
    public static String paddingPx2dip(Context context, String padding) {
        // Display density turns each px value into dp, rounded half up by adding 0.5 before the
        // int cast.
        float density = context.getResources().getDisplayMetrics().density;
        // The first and last characters are dropped as brackets and the rest is split on commas.
        // The input must therefore be at least two characters long, and each part must parse as a
        // float, or an exception is thrown.
        String[] split = padding.substring(1, padding.length() - 1).split(",");
        String res = "{";
        // Rebuilds the braces around the converted values. With density 3.0, "{30,60}" gives
        // 30/3+0.5=10.5 cast to 10 and 60/3+0.5=20.5 cast to 20, so "{10,20}". With density 2.0,
        // "{45,90}" gives "{23,45}".
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                res += (int) (Float.parseFloat(split[i]) / density + 0.5f) + "}";
            } else {
                res += (int) (Float.parseFloat(split[i]) / density + 0.5f) + ",";
            }
        }
        NgWebviewLog.d(TAG, "paddingPx2dip res: " + res);
        return res;
    }

    private boolean handleSpecialModel() {
        // Decides whether openWebView adds the converted padding token. It is true for one listed
        // device model; otherwise it uses the cutout check on mContext, which openWebView sets
        // before calling this.
        NgWebviewLog.d(TAG, "Build.MODEL: " + Build.MODEL);
        if ("MRR-W29".equals(Build.MODEL)) {
            return true;
        } else return CutoutUtil.hasCutout((Activity) mContext);
    }

    /**
     * 获取网络类型，提供给UA使用
     *
     * @return 网络类型
     */
    public static String getNetworkType() {
        // Builds the request {"methodId":"ntGetNetworktype"} and returns whatever string the
        // deviceInfo module gives back; openWebView writes it after NetType/.
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "ntGetNetworktype");
        } catch (JSONException e) {
            NgWebviewLog.e(TAG, "getNetworkType JSONException: " + e.getMessage());
        }
        return ModulesManager.getInst().extendFunc("ngWebViewGeneral", "deviceInfo", json.toString());
    }


    /**
     * 打开WebView
     *
     * @param context    上下文
     * @param URLString  url地址
     * @param configJson WebView配置，json格式
     */
    public void openWebView(Context context, String URLString, String configJson) {
        // Starts from a fresh config instead of the shared one, so fields absent from the JSON
        // never carry over from an earlier open.
        WebViewConfig webViewParams = new WebViewConfig();
        // An empty or null string opens with the fresh config's defaults.
        if (TextUtils.isEmpty(configJson)) {
            NgWebviewLog.d(TAG, "openWebView() configJSon is null");
        } else {
            NgWebviewLog.d(TAG, "configJSon: " + configJson);
            try {
                // Uses the same key mapping as setWebViewConfig(String), with isFloatView
                // defaulting to true when absent.
                JSONObject json = new JSONObject(configJson);
                webViewParams.setAdditionalUserAgent(json.optString("additionalUserAgent"));
                webViewParams.setCustomJS(json.optString("customJS"));
                webViewParams.setInterceptSchemes(json.optString("interceptSchemes"));
                webViewParams.setH5Padding(json.optString("h5Padding"));
                webViewParams.setAnimationPath(json.optString("animationPath"));
                webViewParams.setLoadingBackgroundPath(json.optString("loadingBackgroundPath"));
                webViewParams.setFloating(json.optString("floating"));
                webViewParams.setWebviewCtx(json.optString("webviewCtx"));
                webViewParams.setScriptVersion(json.optString("scriptVersion"));
                webViewParams.setShowGifLoading(json.optBoolean("isShowGifLoading"));
                webViewParams.setLoadingScale((float) json.optDouble("loadingScale"));
                webViewParams.setX(json.optInt("x"));
                webViewParams.setY(json.optInt("y"));
                webViewParams.setWidth(json.optInt("width"));
                webViewParams.setHeight(json.optInt("height"));
                webViewParams.setFullScreen(json.optBoolean("isFullScreen"));
                webViewParams.setNavigationBarVisible(json.optBoolean("navigationBarVisible"));
                webViewParams.setEnableRtl(json.optBoolean("enableRTL"));
                webViewParams.setCallBackWhenClickWebview(json.optBoolean("isCallBackWhenClickWebview"));
                webViewParams.setOrientation(json.optInt("orientation"));
                webViewParams.setAdaptiveNotch(json.optBoolean("isAdaptiveNotch"));
                webViewParams.setAdsorbable(json.optBoolean("isAdsorbable"));
                webViewParams.setShowFullScreenBtn(json.optBoolean("isShowFullScreenBtn"));
                webViewParams.setDraggable(json.optBoolean("isDraggable"));
                webViewParams.setCloseButtonVisible(json.optBoolean("closeButtonVisible"));
                webViewParams.setCloseBtnOriginX(json.optInt("closeBtnOriginX"));
                webViewParams.setCloseBtnOriginY(json.optInt("closeBtnOriginY"));
                webViewParams.setCloseBtnOriginWidth(json.optInt("closeBtnOriginWidth"));
                webViewParams.setCloseBtnOriginHeight(json.optInt("closeBtnOriginHeight"));
                webViewParams.setBackgroundColor(json.optString("backgroundColor"));
                webViewParams.setNavigationBarLayoutOption(json.optInt("navigationBarLayoutOption"));
                webViewParams.setFloatView(json.optBoolean("isFloatView",true));
                webViewParams.setCloseHorAndVerAdaptable(json.optBoolean("isCloseHorAndVerAdaptable"));
                webViewParams.setShowCamera(json.optBoolean("isShowCamera"));
            } catch (JSONException e) {
                // Invalid JSON is only logged. The parse throws before any setter runs, so the
                // open goes on with the fresh config.
                NgWebviewLog.e(TAG, "openWebView JSONException: " + e.getMessage());
            }
        }
        openWebView(context, URLString, webViewParams);
    }

    public void openWebView(Context context, String URLString, WebViewConfig params) {
        // Logger debug mode follows the latest setDebugMode value, applied again at each open.
        NgWebviewLog.isDebug = isDebug;
        if (params != null) {
            NgWebviewLog.d(TAG, "openWebView config: " + params.toString());
            // The passed object becomes the shared config and is changed below, so callers reusing
            // it see those changes. When params is null, the config from the previous open or from
            // setWebViewConfig is used, or before either an all-default one.
            mWebViewConfig = params;
            // Every open with a passed config marks it independent and clears the delete-camera
            // flag. With null params, both keep their last values.
            mWebViewConfig.setIndependentWebview(true);
            mWebViewConfig.setDeleteCamera(false);
        }
        // This check runs after the config was adopted, so a rejected context still leaves params
        // as the shared config.
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "openWebView context no instanceof Activity or is null");
            return;
        } else {
            mContext = context;
        }
        // Built before the URL and open-once checks, using the callback held now. It is only used
        // in the float branch on the UI thread.
        NgWebviewProxy2 ngWebviewProxy2 = new NgWebviewProxy2(context, mWebViewCallback);
        // A draggable page is always shown as a float view, whatever isFloatView said.
        if (mWebViewConfig.isDraggable()) {
            mWebViewConfig.setFloatView(true);
        }
        final Activity activity = (Activity) context;
        // The listener ignores its result. The cutout fields are read right after through
        // hasCutout and getCutoutWidthHeight; its second element is stored as the height and its
        // first as the width.
        CutoutUtil.initUtil(activity, new SingleScreenFoldingUtil.OnInitFinishLister() {
            @Override
            public void onFinish(boolean hasCutout) {
            }
        });
        mWebViewConfig.setHasCutout(CutoutUtil.hasCutout(activity));
        mWebViewConfig.setCutoutHeight(CutoutUtil.getCutoutWidthHeight(activity)[1]);
        mWebViewConfig.setCutoutWidth(CutoutUtil.getCutoutWidthHeight(activity)[0]);
        // An empty URL stops the open here, after the cutout fields and float flag were already
        // written into the shared config.
        if (TextUtils.isEmpty(URLString)) {
            NgWebviewLog.e(TAG, "URLString is empty");
            return;
        } else {
            mWebViewConfig.setUrl(URLString);
        }
        // Only activity mode is limited to one open instance; float views skip this check. The
        // flag is reset through onActivityResult using the request and result code pair. The URL is
        // checked first: an open that starts no page leaves the flag as it was.
        if (!mWebViewConfig.isFloatView()){
            // A second activity open while one is flagged open is refused with only an info log,
            // and nothing is posted.
            if (isActivityHasOpen) {
                NgWebviewLog.i(TAG, "activity ngwebview is already open, please close it first and then open it");
                return;
            } else {
                isActivityHasOpen = true;
            }
        }
        // Full screen is derived here, overriding isFullScreen from the config: only a positive
        // width and a positive height give a sized page. Example: width 800 and height 600 give
        // false; width 800 and height 0 give true.
        if (mWebViewConfig.getWidth() > 0 && mWebViewConfig.getHeight() > 0) {
            mWebViewConfig.setFullScreen(false);
        } else {
            mWebViewConfig.setFullScreen(true);
        }
        // Back-key support is switched on for every open.
        mWebViewConfig.setSupportBackKey(true);
        // A plain substring test on the whole URL, so any of these hosts appearing anywhere, even
        // in a query string, marks the page as a survey. The flag is never set back to false here.
        if (URLString.contains("survey.163.com") || URLString.contains("survey.netease.com") || URLString.contains("survey.easebar.com") || URLString.contains("research.163.com") || URLString.contains("research.easebar.com") || URLString.contains("survey-game.163.com") || URLString.contains("research-game.163.com") || URLString.contains("research-game.easebar.com")) {
            mWebViewConfig.setSurvey(true);
        }
        String additionalUserAgent = mWebViewConfig.getAdditionalUserAgent();
        // The marker check keeps the prefix from being added twice. The result is written back
        // into the config, so a reused config object already carries the marker.
        if (additionalUserAgent == null || !additionalUserAgent.contains("Unisdk/2.1")) {
            StringBuilder builder = new StringBuilder();
            // Example: with extra text "MyGame/1", SDK level 30 and package com.example.game, the
            // result is " Unisdk/2.1 NetType/" plus the network string, then " os/android30
            // ngwebview/6.1 package_name/com.example.game MyGame/1". The caller's text comes last.
            builder.append(" Unisdk/2.1")
                    .append(" NetType/" + getNetworkType())
                    .append(" os/android" + Build.VERSION.SDK_INT)
                    .append(" ngwebview/" + SDK_VERSION)
                    .append(" package_name/" + context.getPackageName())
                    .append(" " + additionalUserAgent);
            additionalUserAgent = builder.toString();
        }
        // The padding token is only added for full-screen pages that have a non-empty h5Padding,
        // on devices where handleSpecialModel is true.
        if (!TextUtils.isEmpty(mWebViewConfig.getH5Padding()) && mWebViewConfig.isFullScreen()) {
            if (handleSpecialModel()) {
                // An existing token is replaced in place. The text is split on spaces, and each
                // word containing uni_padding is swapped for the new uni_padding/{...} value, so
                // reopening with the same config does not stack tokens.
                if (additionalUserAgent.contains("uni_padding")) {
                    String[] split = additionalUserAgent.split(" ");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i].contains("uni_padding")) {
                            additionalUserAgent = additionalUserAgent.replace(split[i], "uni_padding/" + paddingPx2dip(context, mWebViewConfig.getH5Padding()));
                        }
                    }
                } else {
                    // Otherwise the token is appended, for example " uni_padding/{10,20}" for
                    // "{30,60}" at density 3.0.
                    StringBuilder builder = new StringBuilder();
                    builder.append(additionalUserAgent)
                            .append(" uni_padding/").append(paddingPx2dip(context, mWebViewConfig.getH5Padding()));
                    additionalUserAgent = builder.toString();
                }
            }
        }

        // Written back into the shared config, which is also the caller's object when one was
        // passed in.
        mWebViewConfig.setAdditionalUserAgent(additionalUserAgent);

        NgWebviewLog.d(TAG, "Preparing to start ngwebview ———— webviewParams: " + mWebViewConfig.toString());
        // The open runs on the UI thread. The branch reads the shared config when the task runs,
        // so a change made between posting and running is seen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebViewConfig.isFloatView()){
                    ngWebviewProxy2.openWebView(mWebViewConfig);
                }else{
                    Intent intent = null;
                    // When isSingleProcess is false, the Ex activity is started and a new IPC
                    // manager is bound, and later commands send JSON messages through it.
                    // Otherwise the in-process activity is started and mIPCManager keeps any
                    // earlier value.
                    if (!mWebViewConfig.isSingleProcess()) {
                        NgWebviewLog.d(TAG, "isSingleProcess mode");
                        intent = new Intent(context, NgWebviewActivityEx.class);
                        mIPCManager = new IPCWebViewManager();
                        mIPCManager.bindService(context);
                    } else {
                        NgWebviewLog.d(TAG, "default mode");
                        intent = new Intent(context, NgWebviewActivity.class);
                    }
                    // The whole config travels in the intent under the key webviewParams.
                    intent.putExtra("webviewParams", mWebViewConfig);
                    // Started for result with REQUEST_HAS_OPEN_CODE, so the closing result reaches
                    // onActivityResult and can reset isActivityHasOpen.
                    HookManager.startActivityForResult(activity, intent, REQUEST_HAS_OPEN_CODE);
                }

            }
        });
    }


    /**
     * 打开GM页面
     *
     * @param context   上下文
     * @param URLString url地址
     * @param webConfig WebView配置
     */
    public void openGMPage(Context context, String URLString, WebViewConfig webConfig) {
        if (webConfig == null) {
            NgWebviewLog.e(TAG, "openGMPage() config is null...");
            return;
        }
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "openGMPage context no instanceof Activity or is null");
            return;
        }
        // Marks the caller's config as a GM bridge page, changing the caller's object in place
        // before the normal open.
        webConfig.setGmbridge(true);
        // Shows the navigation bar by default, but keeps an explicit choice the caller already
        // made.
        if (!webConfig.isHasSetNavigationBarVisible()) {
            webConfig.setNavigationBarVisible(true);
        }
        openWebView(context, URLString, webConfig);
    }

    /**
     * 关闭WebView
     *
     * @param context  上下文
     */
    public void closeWebView(Context context) {
        // The route depends on the config of the last open, not on the context passed in.
        // isActivityHasOpen is not changed here; only onActivityResult clears it.
        if (mWebViewConfig.isFloatView()) {
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is floatView");
            NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
            if (ngWebviewProxy2 == null) {
                NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                return;
            }
            // A float proxy that is not on screen is left alone.
            if (ngWebviewProxy2.isNoDisplayedScreen()) {
                NgWebviewLog.e(TAG, "floatView no displayed on screen");
                return;
            }
            ngWebviewProxy2.closeWebview("standaloneSDK");
        } else if (mIPCManager == null || mWebViewConfig.isSingleProcess()) {
            NgWebviewLog.d(TAG, "NGWebViewClose sameProcess,but it is activity");
            NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
            if (ngWebviewActivity == null) {
                NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                return;
            }
            ngWebviewActivity.closeWebview("ntExtendFunc");
        } else {
            NgWebviewLog.d(TAG, "NGWebViewClose otherProcess,but it is activity");
            // The out-of-process close is the message {"methodId":"NGWebViewClose"}, sent through
            // the bound manager.
            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "NGWebViewClose");
                mIPCManager.send(json.toString());
            } catch (JSONException e) {
                NgWebviewLog.e(TAG, "closeWebView JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * 控制WebView，隐藏或者显示
     *
     * @param context 上下文
     * @param state   状态 隐藏hidden  显示show
     */
    public void controlWebView(Context context, final String state) {
        // The proxy singleton is read on the calling thread and captured, so a proxy created after
        // this call is not seen by the task.
        final NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "controlWebView context no instanceof Activity or is null");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebViewConfig.isFloatView()) {
                    NgWebviewLog.d(TAG, "floatView NGWebViewControl");
                    if (ngWebviewProxy2 == null) {
                        NgWebviewLog.d(TAG, "ngWebviewProxy2 is null");
                        return;
                    }
                    // Only the exact strings hidden and show act; any other state, including null,
                    // does nothing.
                    if ("hidden".equals(state)) {
                        ngWebviewProxy2.hideFloatView();
                    } else if ("show".equals(state)) {
                        ngWebviewProxy2.showFloatView();
                    }
                } else {
                    // Activity pages ignore the request apart from this log line.
                    NgWebviewLog.d(TAG, "only float view support hidden or show");
                }
            }
        });
    }

    /**
     * 提供给扩展指令使用执行JS指令
     *
     * @param JSText js指令
     */

    public void executeJSText(final String JSText) {
        // Uses the Activity saved by the last openWebView, not a context from the caller.
        if (mContext == null && !(mContext instanceof Activity)) {
            NgWebviewLog.e(TAG, "executeJSText context no instanceof Activity or is null");
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The route has three branches, as in updateWebView, loadNewUrl and callbackToWeb:
                // the float proxy when the page is a float view, a JSON message when an IPC
                // manager exists and the config is not single-process, and otherwise the
                // in-process activity. A float page must be on screen.
                if (mWebViewConfig.isFloatView()) {
                    NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                    if (ngWebviewProxy2 == null) {
                        NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                        return;
                    }
                    if (ngWebviewProxy2.isNoDisplayedScreen()) {
                        NgWebviewLog.e(TAG, "floatView no displayed on screen");
                        return;
                    }
                    ngWebviewProxy2.onExecuteJsText(JSText);
                } else if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("methodId", "NGWebViewExecuteJSText");
                        json.put("JSText", JSText);
                        mIPCManager.send(json.toString());
                    } catch (JSONException e) {
                        // A JSON error is rethrown as a RuntimeException inside the UI-thread
                        // task, not to the caller.
                        throw new RuntimeException(e);
                    }
                } else {
                    NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
                    if (ngWebviewActivity == null) {
                        NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                        return;
                    }
                    ngWebviewActivity.onExecuteJsText(JSText);
                }
            }
        });


    }

    /**
     * 提供给扩展指令使用 修改WebView大小和位置
     *
     * @param context   上下文
     * @param location  WebView位置
     * @param size      WebView大小
     */
    public void updateWebView(Context context, final String location, final String size) {
        // location and size are passed on as raw strings; this method does not parse them.
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "updateWebView context no instanceof Activity or is null");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike executeJSText and loadNewUrl, the float branch here does not check
                // whether the proxy is on screen before updating.
                if (mWebViewConfig.isFloatView()) {
                    NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                    if (ngWebviewProxy2 == null) {
                        NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                        return;
                    }
                    ngWebviewProxy2.updateSizeAndLocation(location, size);
                } else if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                    JSONObject json = new JSONObject();
                    try {
                        // Example message:
                        // {"methodId":"NGWebViewUpdateSizeAndLocation","location":...,"size":...},
                        // with both strings as given.
                        json.put("methodId", "NGWebViewUpdateSizeAndLocation");
                        json.put("location", location);
                        json.put("size", size);
                        mIPCManager.send(json.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
                    if (ngWebviewActivity == null) {
                        NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                        return;
                    }
                    ngWebviewActivity.updateSizeAndLocation(location, size);
                }
            }
        });

    }

    /**
     * 在当前WebView中加载新的url
     *
     * @param context 上下文
     * @param newUrl  新的url地址
     */
    public void loadNewUrl(Context context, final String newUrl) {
        // Switches the current page to newUrl without a new open, so none of the open-time checks
        // or user-agent changes apply.
        if (context == null || !(context instanceof Activity)) {
            NgWebviewLog.e(TAG, "loadNewUrl context no instanceof Activity or is null");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebViewConfig.isFloatView()) {
                    NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                    if (ngWebviewProxy2 == null) {
                        NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                        return;
                    }
                    if (ngWebviewProxy2.isNoDisplayedScreen()) {
                        NgWebviewLog.e(TAG, "floatView no displayed on screen");
                        return;
                    }
                    ngWebviewProxy2.onLoadNewUrl(newUrl);
                } else if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("methodId", "NGWebViewLoadNewUrl");
                        // The new address goes under the url key for the other process.
                        json.put("url", newUrl);
                        mIPCManager.send(json.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
                    if (ngWebviewActivity == null) {
                        NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                        return;
                    }
                    ngWebviewActivity.onLoadNewUrl(newUrl);
                }
            }
        });
    }

    /**
     * 提供给扩展指令使用，回调给H5说明H5页面发起的ntExtenFunc已得到处理，并包含相应数据
     *
     * @param cbId  回调id
     * @param extra 包含的数据
     */
    public void callbackToWeb(final String cbId, final String extra) {
        // Both the callback id and the data are required; empty or null values are dropped after a
        // log line.
        if (TextUtils.isEmpty(cbId) || TextUtils.isEmpty(extra)) {
            NgWebviewLog.e(TAG, "callbackToWeb cbId or extra is null");
            return;
        }
        if (mContext == null && !(mContext instanceof Activity)) {
            NgWebviewLog.e(TAG, "callbackToWeb context no instanceof Activity or is null");
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // extra must be the text of a JSON object. The route keys are added to it and
                    // overwrite any keys of the same name. Example: cbId "7" with {"code":0} gives
                    // {"code":0,"methodId":"NGWebViewCallbackToWeb","callback_id":"7"}. Text that
                    // is not a JSON object ends in a RuntimeException on the UI thread.
                    JSONObject json = new JSONObject(extra);
                    json.put("methodId", "NGWebViewCallbackToWeb");
                    json.put("callback_id", cbId);
                    if (mWebViewConfig.isFloatView()) {
                        NgWebviewProxy2 ngWebviewProxy2 = NgWebviewProxy2.getInstance();
                        if (ngWebviewProxy2 == null) {
                            NgWebviewLog.e(TAG, "ngWebviewProxy2 is null");
                            return;
                        }
                        if (ngWebviewProxy2.isNoDisplayedScreen()) {
                            NgWebviewLog.e(TAG, "floatView no displayed on screen");
                            return;
                        }
                        // The float and in-process routes receive the id and the merged JSON. The
                        // IPC route sends only the JSON, which carries the id under callback_id.
                        ngWebviewProxy2.onJsCallback(cbId, json.toString());
                    } else if (mIPCManager != null && !mWebViewConfig.isSingleProcess()) {
                        mIPCManager.send(json.toString());
                    } else {
                        NgWebviewActivity ngWebviewActivity = NgWebviewActivity.getInstance();
                        if (ngWebviewActivity == null) {
                            NgWebviewLog.d(TAG, "NgWebviewActivity is null");
                            return;
                        }
                        ngWebviewActivity.onJsCallback(cbId, json.toString());
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * 面向其他SDK的回调接口
     *
     * @param configuration 屏幕配置相关信息
     */
    public void onConfigurationChanged(Configuration configuration) {
        NgWebviewLog.d(TAG, "onConfigurationChanged...");
        // Forwards to the float proxy singleton when one exists, then to ModulesManager.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onConfigurationChanged(configuration);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onConfigurationChanged(configuration);
        }
    }

    /**
     * 与UniSDK对接回调
     *
     * @param context 上下文
     * @param state   属性
     */
    public void onCreate(Context context, Bundle state) {
        NgWebviewLog.d(TAG, "onCreate...");
        // init runs before onCreate so the modules have a context. Unlike the other lifecycle
        // forwards, neither call is null-checked here.
        ModulesManager.getInst().init(context);
        ModulesManager.getInst().onCreate(state);
    }

    /**
     * 与UniSDK对接回调
     */
    public void onResume() {
        NgWebviewLog.d(TAG, "onResume...");
        // Each of these forwards goes to the float proxy first, if one exists, then to the
        // modules.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onResume();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onResume();
        }
    }

    /**
     * 与UniSDK对接回调
     */
    public void onStop() {
        NgWebviewLog.d(TAG, "onStop...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onStop();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onStop();
        }
    }

    /**
     * 与UniSDK对接回调
     *
     * @param requestCode requestCode请求码
     * @param resultCode  resultCode标识结果码
     * @param data        Intent回传数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NgWebviewLog.d(TAG, "onActivityResult...");
        NgWebviewLog.d(TAG, "requestCode: " + requestCode);
        NgWebviewLog.d(TAG, "resultCode: " + resultCode);
        if (data != null) {
            NgWebviewLog.d(TAG, "data: " + data);
        }
        // Every result is forwarded first, whatever its codes.
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onActivityResult(requestCode, resultCode, data);
        }
        // Only the request and result pair from the activity open can change the flag. With
        // closeWebviewSuccess true the flag becomes false, and a new activity can open. With the
        // extra missing or false, the flag becomes true. A null data leaves it unchanged.
        if (requestCode == REQUEST_HAS_OPEN_CODE && resultCode == RESULT_HAS_OPEN_CODE) {
            if (data != null) {
                isActivityHasOpen = !data.getBooleanExtra("closeWebviewSuccess", false);
            }
            NgWebviewLog.d(TAG, "isActivityHasOpen: " + isActivityHasOpen);
        }

    }

    /**
     * 与UniSDK对接回调
     */
    public void onBackPressed() {
        NgWebviewLog.d(TAG, "onBackPressed...");
        if (NgWebviewProxy2.getInstance() != null) {
            NgWebviewProxy2.getInstance().onBackPressed();
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onBackPressed();
        }
    }

    /**
     * 与UniSDK对接回调
     *
     * @param isInMultiWindowMode 标识是否开启多窗口 true是 false否
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        NgWebviewLog.d(TAG, "onMultiWindowModeChanged...");
        // Sent as an extendFunc message rather than a lifecycle call, for example
        // {"methodId":"handleOnMultiWindowModeChanged","isInMultiWindowMode":true}. The JSON is
        // built before the null check, so a JSON error throws even when no modules manager exists.
        JSONObject json = new JSONObject();
        try {
            json.put("methodId", "handleOnMultiWindowModeChanged");
            json.put("isInMultiWindowMode", isInMultiWindowMode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().extendFunc("NgWebView", "ngWebViewGeneral", json.toString());
        }

    }

    /**
     * 与UniSDK对接回调
     *
     * @param hasFocus 标识是否获得焦点 true是 false否
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        NgWebviewLog.d(TAG, "onWindowFocusChanged...");
        // Focus, permission, start, pause and restart events go only to ModulesManager, never to
        // the float proxy.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 与UniSDK对接回调
     *
     * @param requestCode  请求码
     * @param permissions  需要请求的权限
     * @param grantResults 请求结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NgWebviewLog.e(TAG, "onRequestPermissionsResult...");
        // The request code, permissions and results are passed through unchanged; nothing in this
        // class reads them.
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 与UniSDK对接回调
     */
    public void onStart() {
        NgWebviewLog.d(TAG, "onStart...");
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onStart();
        }
    }

    /**
     * 与UniSDK对接回调
     */
    public void onPause() {
        NgWebviewLog.d(TAG, "onPause...");
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onPause();
        }
    }

    /**
     * 与UniSDK对接回调
     */
    public void onRestart() {
        NgWebviewLog.d(TAG, "onRestart...");
        if (ModulesManager.getInst() != null) {
            ModulesManager.getInst().onRestart();
        }
    }
}
