package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.netease.download.Downloader;
import com.netease.ntunisdk.SdkNotification;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the maker's SDK host (sign-in, billing, social services and their screens), which
 * is not rebuilt. It keeps properties and the listeners the game registers for real, and answers
 * each call through the listener registered for it, on the main thread, as a plain local service:
 * init succeeds; sign-in is a local guest account; an order is unpaid unless a test's own call
 * {@link #markPaid}; friend queries answer with {@link #friends} (empty unless a test put accounts
 * there); share platforms are those in {@link #platforms}. Calls that only show an SDK screen or
 * hand on the activity's lifecycle are recorded in {@link #calls}.
 */
public class SdkMgr {
    private static SdkMgr inst;
    private static final Downloader dlInst = new Downloader();

    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final List<AccountInfo> friends = new ArrayList<>();
    public final Set<String> platforms = new HashSet<>();
    public final Set<String> features = new HashSet<>(Collections.singleton("FEATURE_HAS_QUERYSKUDETAILS"));
    final Map<String, SkuDetailsInfo> products = new LinkedHashMap<>();
    private final Map<String, String> props = new HashMap<>();
    private final Map<Class<?>, Object> listeners = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, Integer> achievements = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private final Context context;
    /** The game's activity, over which the host shows its exit view. */
    private Context activity;
    private String uid;
    /** The plug-in the host loads: the notification module. */
    public SdkBase plugin;

    private SdkMgr(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("sdkmgr", Context.MODE_PRIVATE);
    }

    /** Starts the host afresh for this process's activity. */
    public static void init(Context context) {
        inst = new SdkMgr(context.getApplicationContext());
        inst.activity = context;
        inst.plugin = new SdkNotification(context);
        // the plug-in's own finish code stays with the host
        inst.plugin.init(code -> UniSdkUtils.d("SdkMgr", "plug-in init: " + code));
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static Downloader getDLInst() {
        return dlInst;
    }

    /** The listener registered for that callback type, or null. */
    public <T> T listener(Class<T> type) {
        synchronized (listeners) {
            return type.cast(listeners.get(type));
        }
    }

    private void register(Class<?> type, Object listener) {
        synchronized (listeners) {
            listeners.put(type, listener);
        }
    }

    /** Calls the registered listener of that type later on the main thread, as the SDK answers. */
    private <T> void answer(final Class<T> type, final Consumer<T> call) {
        mainHandler.post(new Runnable() {
            public void run() {
                T l = listener(type);
                if (l != null) {
                    call.accept(l);
                }
            }
        });
    }

    /** A test's own call: the billing service will report this order paid. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    // properties and facts

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setUserInfo(String key, String value) {
        props.put(key, value);
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    public String getChannel() {
        return "netease";
    }

    public String getPlatform() {
        return "ad";
    }

    public String getSDKVersion(String sdk) {
        if (plugin.getChannel().equals(sdk)) {
            return plugin.getSDKVersion();
        }
        return getChannel().equals(sdk) ? "1.0" : null;
    }

    public String getPayChannelByPid(String pid) {
        return products.containsKey(pid) ? getChannel() : "";
    }

    // init and listeners

    public void ntInit(OnFinishInitListener listener) {
        register(OnFinishInitListener.class, listener);
        answer(OnFinishInitListener.class, l -> l.finishInit(0));
    }

    public void setLoginListener(OnLoginDoneListener l, int thread) {
        register(OnLoginDoneListener.class, l);
    }

    public void setLogoutListener(OnLogoutDoneListener l, int thread) {
        register(OnLogoutDoneListener.class, l);
    }

    public void setOrderListener(OnOrderCheckListener l, int thread) {
        register(OnOrderCheckListener.class, l);
    }

    public void setContinueListener(OnContinueListener l, int thread) {
        register(OnContinueListener.class, l);
    }

    public void setExitListener(OnExitListener l, int thread) {
        register(OnExitListener.class, l);
    }

    public void setQueryFriendListener(QueryFriendListener l, int thread) {
        register(QueryFriendListener.class, l);
    }

    public void setQueryRankListener(QueryRankListener l, int thread) {
        register(QueryRankListener.class, l);
    }

    public void setWebViewListener(OnWebViewListener l, int thread) {
        register(OnWebViewListener.class, l);
    }

    public void setExtendFuncListener(OnExtendFuncListener l, int thread) {
        register(OnExtendFuncListener.class, l);
    }

    public void setQRCodeListener(OnQRCodeListener l, int thread) {
        register(OnQRCodeListener.class, l);
    }

    public void setCodeScannerListener(OnCodeScannerListener l, int thread) {
        register(OnCodeScannerListener.class, l);
    }

    public void setVerifyListener(OnVerifyListener l, int thread) {
        register(OnVerifyListener.class, l);
    }

    public void setOnProtocolFinishListener(OnProtocolFinishListener l, int thread) {
        register(OnProtocolFinishListener.class, l);
    }

    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener l, int thread) {
        register(OnQuerySkuDetailsListener.class, l);
    }

    public void setShareListener(OnShareListener l, int thread) {
        register(OnShareListener.class, l);
    }

    // sign-in: a local guest account, kept on this device

    public void ntLogin() {
        if (uid == null) {
            uid = prefs.getString("guest", null);
            if (uid == null) {
                uid = "guest-" + UUID.randomUUID();
                prefs.edit().putString("guest", uid).apply();
            }
            props.put("UIN", uid);
            props.put("SESSION", UUID.randomUUID().toString());
        }
        answer(OnLoginDoneListener.class, l -> l.loginDone(0));
    }

    /** Code 2 when no one is signed in. */
    public void ntLogout() {
        final int code = uid == null ? 2 : 0;
        uid = null;
        props.remove("UIN");
        props.remove("SESSION");
        answer(OnLogoutDoneListener.class, l -> l.logoutDone(code));
    }

    public void ntSwitchAccount() {
        ntLogout();
        ntLogin();
    }

    public boolean hasLogin() {
        return uid != null;
    }

    public String getAuthTypeName() {
        return uid == null ? "" : "guest";
    }

    /** A guest account is bound to nothing. */
    public boolean isBinded(String type) {
        return false;
    }

    /** A guest account has no mobile number to verify. */
    public void ntVerifyMobile(int type) {
        answer(OnVerifyListener.class, l -> l.onFailure(1, "no mobile bound to a guest account"));
    }

    // billing

    /** Status 2 (paid) only for an order a test marked paid, else 3 (unpaid). */
    public void ntCheckOrder(final OrderInfo order) {
        boolean paid = paidOrders.contains(order.getOrderId());
        order.orderStatus = paid ? 2 : 3;
        order.orderErrReason = paid ? "" : "not paid";
        order.payChannel = getChannel();
        answer(OnOrderCheckListener.class, l -> l.orderCheckDone(order));
    }

    /** Answers with the registered products among the ids asked for. */
    public void ntQuerySkuDetails(String type, List<String> ids) {
        final List<SkuDetailsInfo> found = new ArrayList<>();
        for (String id : ids) {
            if (products.containsKey(id)) {
                found.add(products.get(id));
            }
        }
        answer(OnQuerySkuDetailsListener.class, l -> l.querySkuDetailsFinished(found));
    }

    // friends and achievements

    public void ntQueryFriendList() {
        final List<AccountInfo> list = new ArrayList<>(friends);
        answer(QueryFriendListener.class, l -> l.onQueryFriendListFinished(list));
    }

    public void ntQueryFriendListInGame() {
        final List<AccountInfo> list = friendsInGame(true);
        answer(QueryFriendListener.class, l -> l.onQueryFriendListInGameFinished(list));
    }

    /** Friends who are not in the game yet can be invited. */
    public void ntQueryAvailablesInvitees() {
        final List<AccountInfo> list = friendsInGame(false);
        answer(QueryFriendListener.class, l -> l.onQueryAvailablesInviteesFinished(list));
    }

    private List<AccountInfo> friendsInGame(boolean inGame) {
        List<AccountInfo> list = new ArrayList<>();
        for (AccountInfo friend : friends) {
            if (friend.inGame == inGame) {
                list.add(friend);
            }
        }
        return list;
    }

    public void ntQueryMyAccount() {
        final AccountInfo me = new AccountInfo(uid == null ? "" : uid, "Guest", true);
        answer(QueryFriendListener.class, l -> l.onQueryMyAccountFinished(me));
    }

    public boolean ntHasNotification() {
        return false;
    }

    public void ntUpdateAchievement(String id, int percent) {
        achievements.put(id, percent);
        answer(QueryRankListener.class, l -> l.onUpdateAchievement(true));
    }

    public void ntDisplayAchievement() {
        calls.add("ntDisplayAchievement " + achievements);
    }

    // QR codes: made with zxing; no camera here

    /**
     * Writes the code of content as a PNG (error correction 0-3: L, M, Q, H; margin in modules) and
     * answers its path, or "" when it cannot be made. The logo is not drawn.
     */
    public void ntCreateQRCode(String content, int ecl, int margin, String logoPath) {
        String path = "";
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[ecl].toString());
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            File file = new File(context.getCacheDir(), "qrcode-" + UUID.randomUUID() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            path = file.getPath();
        } catch (Exception e) {
            UniSdkUtils.d("SdkMgr", "createQRCode: " + e);
        }
        final String result = path;
        answer(OnQRCodeListener.class, l -> l.createQRCodeDone(result));
    }

    public void ntScannerQRCode(String desc) {
        answer(OnCodeScannerListener.class, l -> l.codeScannerFinish(1, ""));
    }

    public void ntPresentQRCodeScanner(String desc, int id) {
        ntScannerQRCode(desc);
    }

    // sharing

    public boolean ntHasPlatform(String platform) {
        return platforms.contains(platform);
    }

    public void ntShare(ShareInfo info) {
        calls.add("ntShare " + info);
        answer(OnShareListener.class, l -> l.onShareFinished(true));
    }

    // extension calls, for the plug-ins

    public void ntExtendFunc(String json) {
        calls.add("ntExtendFunc " + json);
        plugin.extendFunc(json);
    }

    public void ntExtendFunc(String name, Object... args) {
        calls.add("ntExtendFunc " + name + " " + Arrays.asList(args));
    }

    // SDK screens: recorded, but for the plain exit view

    /** A plain exit view over the game: its confirm button exits; without an activity it fails. */
    public void ntOpenExitView() {
        if (!(activity instanceof Activity) || ((Activity) activity).isFinishing()) {
            answer(OnExitListener.class, l -> l.onOpenExitViewFailed());
            return;
        }
        calls.add("ntOpenExitView");
        mainHandler.post(() -> new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer(OnExitListener.class, OnExitListener::exitApp))
                .setNegativeButton(android.R.string.cancel, null).show());
    }

    public void ntOpenWebView(String url) {
        calls.add("ntOpenWebView " + url);
    }

    public void ntSetFloatBtnVisible(boolean visible) {
        calls.add("ntSetFloatBtnVisible " + visible);
    }

    public void ntShowCompactView(boolean show) {
        calls.add("ntShowCompactView " + show);
    }

    public void ntGetAnnouncementInfo() {
        calls.add("ntGetAnnouncementInfo");
    }

    public void ntOpenManager() {
        calls.add("ntOpenManager");
    }

    public void ntOpenNearby() {
        calls.add("ntOpenNearby");
    }

    public void ntOpenEchoes() {
        calls.add("ntOpenEchoes");
    }

    public void ntGameLoginSuccess() {
        calls.add("ntGameLoginSuccess");
    }

    public void ntUpLoadUserInfo() {
        calls.add("ntUpLoadUserInfo");
    }

    public void ntGuestBind() {
        calls.add("ntGuestBind");
    }

    public void DRPF(String data) {
        calls.add("DRPF " + data);
    }

    public void exit() {
        calls.add("exit");
    }

    // the activity's lifecycle, handed on to the host's web-view module (NgWebView) too

    public void handleOnCreate(Bundle savedInstanceState) {
        calls.add("handleOnCreate");
        NgWebView.getInst().onCreate(context, savedInstanceState);
    }

    public void handleOnStart() {
        calls.add("handleOnStart");
        NgWebView.getInst().onStart();
    }

    public void handleOnRestart() {
        calls.add("handleOnRestart");
        NgWebView.getInst().onRestart();
    }

    public void handleOnResume() {
        calls.add("handleOnResume");
        NgWebView.getInst().onResume();
    }

    public void handleOnPause() {
        calls.add("handleOnPause");
        NgWebView.getInst().onPause();
    }

    public void handleOnStop() {
        calls.add("handleOnStop");
        NgWebView.getInst().onStop();
    }

    public void handleOnBackPressed() {
        calls.add("handleOnBackPressed");
        NgWebView.getInst().onBackPressed();
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("handleOnActivityResult " + requestCode + " " + resultCode);
        NgWebView.getInst().onActivityResult(requestCode, resultCode, data);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("handleOnRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
        NgWebView.getInst().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
        calls.add("handleOnWindowFocusChanged " + hasFocus);
        NgWebView.getInst().onWindowFocusChanged(hasFocus);
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
        calls.add("handleOnConfigurationChanged");
        NgWebView.getInst().onConfigurationChanged(newConfig);
    }

    public void handleOnNewIntent(Intent intent) {
        calls.add("handleOnNewIntent " + intent.getData());
    }

    public void handleOnSaveInstanceState(Bundle outState) {
        calls.add("handleOnSaveInstanceState");
    }
}
