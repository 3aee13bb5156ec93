/*
 * Runs a one-tap phone-number login and linking flow inside one transparent, full-screen activity.
 * The static open() parks the caller's callback in a static map under its hashCode and passes that
 * key, plus a scene code, in the intent. onCreate takes the callback back, shows a loading dialog,
 * runs LoginRequest when the shared LinkSession is not ready, and then calls startFlow. startFlow
 * either checks guide status first or goes straight to requestStatus, whose server reply, the
 * LinkSession account state and carrier availability pick the FlowStep that FlowDispatcher shows.
 * Results reported through the inner callback reach the caller and finish the activity, and
 * session fields survive recreation through the instance Bundle.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mobile.link.a.LinkLog;
import com.netease.mobile.link.c.LinkAccount;
import com.netease.mobile.link.c.LinkSession;
import com.netease.mobile.link.d.LinkLayoutFactory;
import com.netease.mobile.link.f.GuideRequest;
import com.netease.mobile.link.f.LoginRequest;
import com.netease.mobile.link.f.YdAuthRequest;
import com.netease.mobile.link.f.a.ApiCallback;
import com.netease.mobile.link.f.a.ApiResult;
import com.netease.mobile.link.f.b.GuideInfo;
import com.netease.mobile.link.f.b.LoginInfo;
import com.netease.mobile.link.f.b.YdAuthInfo;
import com.netease.mobile.link.g.FlowDispatcher;
import com.netease.mobile.link.g.FlowStep;
import com.netease.mobile.link.g.a.VerifyPage;
import com.netease.mobile.link.g.b.GuideLinkPage;
import com.netease.mobile.link.g.b.GuideSwitchPage;
import com.netease.mobile.link.h.LinkUtils;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginManager;
import com.netease.mobile.link.widget.ClickTracker;
import com.netease.mobile.link.widget.LoadingDialog;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本机号码一键登录框架Activity
 */
public class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {

    public static final String TAG = "MobileLinkActivity";
    /**
     * Created in onCreate before any request starts, so every async branch below can dispatch
     * steps through it; back presses are also routed to it.
     */
    FlowDispatcher linkManager;
    private String pageName;

    /**
     * Static so it outlives the calling activity and bridges open() to onCreate, since a callback
     * object cannot travel in an Intent; an entry stays only until onCreate removes it, and a
     * second callback with the same hashCode replaces the first.
     */
    private static final HashMap<Integer, LinkCallback> pendingCallbacks = new HashMap<>();

    /**
     * Raw scene code from the intent; -1 when the extra is absent, which onCreate treats as an
     * error.
     */
    private int scene;
    /**
     * May be null when open() got no callback or the id was not found in pendingCallbacks, so
     * every forward below checks it first.
     */
    private LinkCallback userCallback;

    /**
     * Single exit point handed to every FlowStep: each method forwards to userCallback when
     * present and then calls finish(), so a page ends the activity just by reporting a result
     * here.
     */
    final LinkCallback callback = new LinkCallback() {
        @Override
        public final void onSuccess() {
            if (userCallback != null) {
                userCallback.onSuccess();
            }
            finish();
        }

        @Override
        public final void onError(int type) {
            if (userCallback != null) {
                userCallback.onError(type);
            }
            finish();
        }

        @Override
        public final void onToken(String token) {
            if (userCallback != null) {
                userCallback.onToken(token);
            }
            finish();
        }

        // Closing is not always reported as a close: when the session account has a non-empty
        // linkMobile, linking is enabled and no reverify is pending, the caller gets getMobile()
        // as a token; otherwise a logged-in user yields onSuccess and only a logged-out one yields
        // onClose.
        @Override
        public final void onClose() {
            LinkSession session = LinkSession.getInstance();
            if (session.account != null && session.linkEnabled
                    && !TextUtils.isEmpty(session.account.linkMobile) && !session.account.needReverify) {
                if (userCallback != null) {
                    userCallback.onToken(LinkSession.getInstance().getMobile());
                }
            } else {
                if (userCallback != null) {
                    // 判断用户是否登录
                    if (LinkSession.getInstance().isLoggedIn()) {
                        userCallback.onSuccess();
                    } else {
                        userCallback.onClose();
                    }
                }
            }
            finish();
        }
    };

    /**
     * 检查用户是否需要引流
     */
    private void checkGuideInLogin() {
        // Stores the response in LinkSession.guideResp before anything else, because requestStatus
        // reads it for the GuideInLogin scene without a null check; a non-guide answer skips the
        // status request and ends with a token, and a failure ends with error 102.
        LinkSession.getInstance().relatedLogin.checkGuideInLogin(new RelatedLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                LinkLog.log("checkGuideInLogin onSuccess: " + result);
                CheckGuideResp resp = (CheckGuideResp) result;
                LinkSession.getInstance().guideResp = resp;
                LinkUtils.resetGuide();

                if (resp.isNonGuide()) {
                    // 无引流 则走一键登录
                    LoadingDialog.getInstance().dismiss();
                    callback.onToken(LinkSession.getInstance().getMobile());
                } else {
                    requestStatus(LinkScene.GuideInLogin);
                }
            }

            @Override
            public void onFailure(int reason, String message) {
                LoadingDialog.getInstance().dismiss();
                LinkLog.log("checkGuideInLogin onFailure: " + reason + " " + message);
                callback.onError(102);
            }
        });
    }

    /**
     * GuideInLogin must go through checkGuideInLogin first so guideResp is filled before
     * requestStatus runs; every other scene queries status directly.
     */
    final void startFlow(LinkScene scene) {
        if (scene == LinkScene.GuideInLogin) {
            checkGuideInLogin();
        } else {
            requestStatus(scene);
        }
    }

    /**
     * 请求账号状态后按场景分发页面
     */
    private void requestStatus(final LinkScene scene) {
        // Requires LinkSession.account to be set already, since getToken() is called on it without
        // a check.
        LinkAccount account = LinkSession.getInstance().account;

        new GuideRequest(account.getToken(), scene.target, new ApiCallback<GuideInfo>() {
            @Override
            public void onResult(final ApiResult<GuideInfo> result) {
                if (result.success) {
                    // For the guide scene the branch is chosen by the earlier CheckGuideResp, not
                    // by the GuideInfo result: forced and non-forced guides both start the guide
                    // link, a switch shows GuideSwitchPage, and anything else ends with a token.
                    if (scene == LinkScene.GuideInLogin) {
                        LoadingDialog.getInstance().dismiss();
                        // guideResp 不会是null
                        CheckGuideResp resp = LinkSession.getInstance().guideResp;
                        if (resp.isForceGuide()) {
                            // 强制引流
                            LinkSession.getInstance().setNeedVerify(false);
                            startGuideLink(LinkScene.GuideInLogin);
                        } else if (resp.isNonForceGuide()) {
                            // 非强制引流
                            RelatedLoginManager.getInstance().show(MobileLinkActivity.this, findViewById(R.id.tv_mobile_link__skip), resp.skipTime, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClickTracker.getInstance().track(MobileLinkActivity.this, "skip");
                                    callback.onClose();
                                }
                            });
                            startGuideLink(LinkScene.GuideInLogin);
                        } else if (resp.isGuideSwitch()) {
                            // 引流开关
                            linkManager.dispatch(new FlowStep(LinkScene.GuideInLogin, GuideSwitchPage.class.getName(), //
                                    "", callback));
                        } else {
                            // 无引流 一键登录
                            callback.onToken(LinkSession.getInstance().getMobile());
                        }
                    } else {
                        // An already linked account goes to the status page with needVerify set to
                        // true.
                        if (LinkSession.getInstance().account.isLinked()) {
                            LoadingDialog.getInstance().dismiss();
                            LinkSession.getInstance().setNeedVerify(true);
                            linkManager.dispatch(FlowSteps.statusStep(scene, "", callback));
                        } else if (LinkSession.getInstance().isPhoneLink()) {
                            LinkSession.getInstance().setNeedVerify(false);

                            // Enum constants are shared, so writing target here changes
                            // LinkScene.Link for every later use as well, not only this flow; an
                            // empty scene.target leaves the previous value in place.
                            final LinkScene linkScene = LinkScene.Link;
                            String history = scene.target;
                            if (linkScene == LinkScene.Link && !TextUtils.isEmpty(history)) {
                                linkScene.target = history;
                            }
                            LinkLog.log("startLinkPhone: " + linkScene);

                            final LinkAccount account = LinkSession.getInstance().account;

                            // The carrier auth request is tried only when the carrier is available
                            // and a YD number exists; on failure, or when not tried, the flow
                            // falls back to the history page if a historyMobile is known, else to
                            // the input page.
                            if (LinkSession.getInstance().getCarrier().isAvailable() && LinkSession.getInstance().hasYdNumber()) {
                                LinkLog.log("startLinkPhone: YD is available");

                                // 移动联通电信 获取登录凭证
                                new YdAuthRequest(MobileLinkActivity.this, new ApiCallback<YdAuthInfo>() {
                                    @Override
                                    public void onResult(ApiResult<YdAuthInfo> result) {
                                        LoadingDialog.getInstance().dismiss();

                                        if (result.success) {
                                            // 一键登录 直接登录
                                            linkManager.dispatch(FlowSteps.verifiedStep(linkScene, "", callback));
                                        } else {
                                            if (TextUtils.isEmpty(account.historyMobile)) {
                                                linkManager.dispatch(FlowSteps.inputStep(linkScene, "", callback));
                                            } else {
                                                linkManager.dispatch(FlowSteps.historyStep(linkScene, "", callback));
                                            }
                                        }
                                    }
                                }).execute();
                            } else {
                                LinkLog.log("startLinkPhone: YD is not available");
                                LoadingDialog.getInstance().dismiss();
                                if (TextUtils.isEmpty(account.historyMobile)) {
                                    linkManager.dispatch(FlowSteps.inputStep(linkScene, "", callback));
                                } else {
                                    linkManager.dispatch(FlowSteps.historyStep(linkScene, "", callback));
                                }
                            }
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            // A Status request for an account needing reverify that has not been
                            // verified yet is redirected to Status_Verify; every other scene is
                            // mapped by openStatusPage.
                            if (scene == LinkScene.Status && LinkSession.getInstance().account.needReverify && !LinkSession.getInstance().verified) {
                                LinkSession.getInstance().setNeedVerify(false);
                                openStatusPage(LinkScene.Status_Verify);
                            } else {
                                openStatusPage(scene);
                            }
                        }
                    }
                } else {
                    LoadingDialog.getInstance().dismiss();
                    // Error code 3 is reported as 103 and any other failure as 102, the same
                    // mapping used for LoginRequest in onCreate.
                    callback.onError(result.errorCode == 3//
                            ? 103//
                            : 102);
                }
            }
        }).execute();
    }

    /**
     * Maps a scene to its page: Update, ForceUpdate, Verify and Status_Verify set needVerify to
     * false, while any other scene, Status included, falls to the default status page with
     * needVerify true; for example Link would also land on the Status page here.
     */
    private void openStatusPage(LinkScene scene) {
        FlowStep step;
        switch (scene) {
            case Update:
                LinkSession.getInstance().setNeedVerify(false);
                step = FlowSteps.updateStep(LinkScene.Update, "", callback);
                break;
            case ForceUpdate:
                LinkSession.getInstance().setNeedVerify(false);
                step = FlowSteps.updateStep(LinkScene.ForceUpdate, "", callback);
                break;
            case Verify:
                LinkSession.getInstance().setNeedVerify(false);
                step = FlowSteps.verifyStep(LinkScene.Verify, "", callback);
                break;
            case Status_Verify:
                LinkSession.getInstance().setNeedVerify(false);
                step = FlowSteps.verifyStep(LinkScene.Status_Verify, "", callback);
                break;
            default:
                LinkSession.getInstance().setNeedVerify(true);
                step = FlowSteps.statusStep(LinkScene.Status, "", callback);
                break;
        }
        linkManager.dispatch(step);
    }

    /**
     * 检查 并引流
     */
    private void startGuideLink(final LinkScene scene) {
        // Both branches dismiss the loading dialog and the related-login skip control before
        // dispatching, so neither stays over the guide page; carrier auth success shows
        // GuideLinkPage, and failure or no carrier shows the plain guide step.
        LinkLog.log("startGuideLink: " + scene);
        LinkSession.getInstance();
        if (LinkSession.getInstance().getCarrier().isAvailable() && LinkSession.getInstance().hasYdNumber()) {
            LinkLog.log("startGuideLink: YD is available");

            // 移动联通电信 获取登录凭证
            new YdAuthRequest(this, new ApiCallback<YdAuthInfo>() {
                @Override
                public void onResult(ApiResult<YdAuthInfo> result) {
                    LoadingDialog.getInstance().dismiss();
                    RelatedLoginManager.getInstance().dismiss();
                    if (result.success) {
                        // 一键登录 直接登录
                        linkManager.dispatch(new FlowStep(scene, GuideLinkPage.class.getName(), //
                                "", callback));
                    } else {
                        linkManager.dispatch(FlowSteps.guideStep(scene, "", callback));
                    }
                }
            }).execute();
        } else {
            // 走引流页
            LinkLog.log("startGuideLink: YD is not available");
            LoadingDialog.getInstance().dismiss();
            RelatedLoginManager.getInstance().dismiss();
            linkManager.dispatch(FlowSteps.guideStep(scene, "", callback));
        }
    }

    /**
     * Without a callback the intent carries -1, and onCreate's lookup then normally returns null;
     * the activity is started from the caller's activity, so no new-task flag is needed.
     */
    public static void open(Activity activity, int scene, LinkCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("scene", scene);
        int callbackId = -1;
        if (callback != null) {
            pendingCallbacks.put(callback.hashCode(), callback);
            callbackId = callback.hashCode();
        }

        intent.putExtra("callback", callbackId);
        intent.setClass(activity, MobileLinkActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down while an EditText has focus, the keyboard is hidden when the touch
        // lands outside the field's rectangle, widened by 100 px on each side that has more than
        // 150 px of room. Example: a field at x=200, width 400 on a 1080 px screen gives left 100
        // and right 700, so a touch at x=50 hides the keyboard.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            // 触屏坐标
            if (view instanceof EditText) {
                int[] pos = new int[]{0, 0};
                view.getLocationInWindow(pos);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                float x = ev.getX();
                float y = ev.getY();

                int left = pos[0] < 150 ? pos[0] : pos[0] - 100;
                int top = pos[1] < 150 ? pos[1] : pos[1] - 100;
                int right = pos[0] + view.getWidth();
                right = (dm.widthPixels - right) > 150 ? right + 100 : right;
                int bottom = pos[1] + view.getHeight();
                bottom = (dm.heightPixels - bottom) > 150 ? bottom + 100 : bottom;

                if (x < left || x > right || y < top || y > bottom) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

        // Exceptions thrown while dispatching to views are logged and the event is reported as
        // unhandled instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LinkLog.log(e);
            return false;
        }
    }

    @Override
    public String getAppKey() {
        return LinkConfig.appKey;
    }

    @Override
    public String getLibTag() {
        return "mobile_link";
    }

    @Override
    public String getTrackName(Context context) {
        // Null until a page calls setPageName.
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return null;
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the dispatcher, and the default handling that would finish the
        // activity is not called here.
        linkManager.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Orientation is applied before super.onCreate, and failures are only logged so
            // creation continues in the current orientation.
            int orientation = LinkConfig.orientation;
            if (getRequestedOrientation() != orientation) {
                setRequestedOrientation(orientation);
            }
        } catch (InvalidParameterException | IllegalStateException e) {
            LinkLog.log(e);
        } catch (Exception e) {
            LinkLog.log(e);
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature must run before setContentView below, or the platform rejects it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LinkUtils.applyWindow(window);
        }

        LayoutInflater inflater = getLayoutInflater();
        LinkLayoutFactory layoutFactory = new LinkLayoutFactory();
        // A LayoutInflater accepts a factory only once, so the custom factory is installed only
        // when none is set; it has to be in place before setContentView so the activity layout is
        // inflated through it.
        LayoutInflater.Factory factory = inflater.getFactory();
        if (factory == null) {
            inflater.setFactory(layoutFactory);
        }

        setContentView(R.layout.mobile_link__activity);

        linkManager = new FlowDispatcher(this);
        Intent intent = getIntent();
        scene = intent.getIntExtra("scene", -1);
        int callbackId = intent.getIntExtra("callback", -1);
        // Removing the entry drops the static map's reference, so the callback is held only by
        // this activity from now on.
        userCallback = pendingCallbacks.remove(callbackId);
        // A missing scene ends the activity with error 101 before the loading dialog is shown.
        if (scene == -1) {
            // 参数场景值为空
            callback.onError(101);
            return;
        }

        LoadingDialog.getInstance().show(this);
        final LinkScene startScene = LinkScene.fromCode(scene);
        // When the session is not ready, a login request comes first: success marks the session
        // ready only if data came back, but the flow starts either way; error code 4006 opens
        // VerifyPage with the server's message; any other failure ends with 103 or 102.
        if (!LinkSession.getInstance().ready) {
            new LoginRequest(new ApiCallback<LoginInfo>() {
                @Override
                public void onResult(ApiResult<LoginInfo> result) {
                    if (result.success) {
                        LinkSession session = LinkSession.getInstance();
                        LoginInfo loginInfo = result.data;
                        if (loginInfo != null) {
                            session.ready = true;
                            session.loginInfo = loginInfo;
                        }
                        startFlow(startScene);
                    } else if (result.errorCode == 4006) {
                        LoadingDialog.getInstance().dismiss();

                        FlowStep step = new FlowStep(startScene, VerifyPage.class.getName(), //
                                "", callback);
                        step.errorMessage = result.errorMessage;
                        linkManager.dispatch(step);
                    } else {
                        LoadingDialog.getInstance().dismiss();
                        callback.onError(result.errorCode == 3//
                                ? 103//
                                : 102);
                    }
                }
            }).execute();
        } else {
            startFlow(startScene);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the related-login manager so its skip control does not outlive this activity.
        RelatedLoginManager.getInstance().release();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The platform calls this after onStart, so onCreate has already started its flow with
        // whatever LinkSession held then; restored values reach the session afterwards.
        super.onRestoreInstanceState(savedInstanceState);

        LinkSession session = LinkSession.getInstance();
        if (savedInstanceState != null) {
            session.gameId = savedInstanceState.getString("game_id", "");
            session.ydBusinessId = savedInstanceState.getString("yd_business_id", "");
            session.appChannel = savedInstanceState.getString("app_channel", "");
            session.loginChannel = savedInstanceState.getString("login_channel", "");

            // Keys must match those written in onSaveInstanceState; missing keys fall back to
            // empty strings, -1 or false.
            LinkAccount ldAccount = new LinkAccount();
            if (savedInstanceState != null) {
                ldAccount.uid = savedInstanceState.getString("uid", "");
                ldAccount.ticket = savedInstanceState.getString("ticket", "");
                ldAccount.mpayTicket = savedInstanceState.getBoolean("is_mpay_ticket", false);
                ldAccount.token = savedInstanceState.getString("token", "");
                ldAccount.linkMobile = savedInstanceState.getString("link_mobile", "");
                ldAccount.inputedLinkMobile = savedInstanceState.getString("inputed_link_mobile", "");
                ldAccount.type = savedInstanceState.getInt("type", -1);
                ldAccount.historyMobile = savedInstanceState.getString("history_mobile", "");
                ldAccount.phoneType = savedInstanceState.getString("phone_type", "");
                ldAccount.ydPreNum = savedInstanceState.getString("yd_pre_num", "");
                ldAccount.updateTicket = savedInstanceState.getString("update_ticket", "");
                ldAccount.needReverify = savedInstanceState.getBoolean("need_reverify", false);
            }
            // The restored account replaces session.account only when both uid and ticket are
            // non-empty; otherwise the existing session account is kept.
            boolean noAccount = TextUtils.isEmpty(ldAccount.uid) || TextUtils.isEmpty(ldAccount.ticket);
            if (!noAccount) {
                session.account = ldAccount;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LinkSession session = LinkSession.getInstance();
        if (outState != null) {
            // Only these session fields and the account fields are saved; ready, loginInfo and
            // guideResp are not, so after recreation they hold whatever the session object still
            // has.
            outState.putString("game_id", session.gameId);
            outState.putString("yd_business_id", session.ydBusinessId);
            outState.putString("app_channel", session.appChannel);
            outState.putString("login_channel", session.loginChannel);
            if (session.account != null) {
                LinkAccount ldAccount = session.account;
                if (outState != null) {
                    outState.putString("uid", ldAccount.uid);
                    outState.putString("token", ldAccount.token);
                    outState.putString("ticket", ldAccount.ticket);
                    outState.putBoolean("is_mpay_ticket", ldAccount.mpayTicket);
                    outState.putInt("type", ldAccount.type);
                    outState.putString("link_mobile", ldAccount.linkMobile);
                    outState.putString("inputed_link_mobile", ldAccount.inputedLinkMobile);
                    outState.putString("history_mobile", ldAccount.historyMobile);
                    outState.putString("phone_type", ldAccount.phoneType);
                    outState.putString("yd_pre_num", ldAccount.ydPreNum);
                    outState.putString("update_ticket", ldAccount.updateTicket);
                    outState.putBoolean("need_reverify", ldAccount.needReverify);
                }
            }
        }
    }

    /**
     * Sets the name that getTrackName reports for this activity.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
