/*
 * Exercises MobileLinkActivity as the SDK starts it: open() on the game's activity queues an
 * intent, which the tests build into the activity and drive through its lifecycle. What each job
 * shows is read back from the page fragment's text, which names the page and the scene, and how it
 * ends from the LinkCallback outcomes recorded in order. setUp gives the session one known account
 * and clears the flags, guide response and carrier answers that pick the page.
 */
package com.netease.mobile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.game.MessiahNativeActivity;
import com.netease.mobile.link.c.LinkAccount;
import com.netease.mobile.link.c.LinkSession;
import com.netease.mobile.link.relatelogin.CheckGuideResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The phone-link screen, each job started by MobileLinkActivity.open(...) from the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class MobileLinkActivityTest {
    /**
     * Each callback call appends one entry, so ends() can check both the outcomes and that there
     * was only one.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final LinkCallback callback = new LinkCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(int type) {
            outcomes.add("error " + type);
        }

        @Override
        public void onToken(String token) {
            outcomes.add("token " + token);
        }

        @Override
        public void onClose() {
            outcomes.add("close");
        }
    };
    private final LinkSession session = LinkSession.getInstance();
    private MessiahNativeActivity game;
    private LinkAccount account;

    @Before
    public void setUp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        game = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // past the game's splash
        // A fresh account with uid, ticket and token set; tests then blank a field or set the
        // linked and history mobiles to steer the flow.
        session.account = account = new LinkAccount();
        account.uid = "u1";
        account.ticket = "t1";
        account.token = "tk";
        // Every flag starts false so each test turns on only what its case needs.
        session.ready = session.linkEnabled = session.verified = session.phoneLink = false;
        session.loginInfo = null;
        session.gameId = null;
        session.relatedLogin.resp = null;
        session.getCarrier().available = session.getCarrier().grants = false;
    }

    /** open() as the SDK calls it; the started intent is then created only. */
    private ActivityController<MobileLinkActivity> create(int scene) {
        // Outcomes are cleared per open, so a test can open several jobs in turn.
        outcomes.clear();
        MobileLinkActivity.open(game, scene, callback);
        // The queued intent must name MobileLinkActivity; getNextStartedActivity also takes it off
        // the queue, so each open reads its own.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MobileLinkActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MobileLinkActivity.class, started).create();
    }

    /** open() and the whole start, with the service's answers. */
    private MobileLinkActivity open(LinkScene scene) {
        // A null scene is passed as ordinal -1; idling afterwards runs the posted service answers
        // before the page is read.
        MobileLinkActivity activity = create(scene == null ? -1 : scene.ordinal()).start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String page(MobileLinkActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_mobile_link__pages);
        // Each page's root view is a TextView, e.g. "StatusPage Status" for the status page in the
        // Status scene; null means no page is attached.
        return page == null ? null : ((TextView) page.requireView()).getText().toString();
    }

    private static boolean loading() {
        return ShadowDialog.getLatestDialog().isShowing();
    }

    private void ends(MobileLinkActivity activity, String... outcome) {
        assertEquals(Arrays.asList(outcome), outcomes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingSceneAndFailedRequestsEndWithAnError() {
        // With no scene the job ends with error 101 before any page.
        ends(open(null), "error 101");

        session.ready = true;
        // When ready, an empty token ends with 103; when not ready, a null ticket ends with 102,
        // and neither leaves the loading dialog up.
        account.token = "";
        ends(open(LinkScene.Status), "error 103");
        assertFalse(loading());

        session.ready = false;
        account.ticket = null;
        ends(open(LinkScene.Status), "error 102");
        assertFalse(loading());
    }

    @Test
    public void statusScenesOpenTheirPages() {
        MobileLinkActivity activity = open(LinkScene.Status);
        assertEquals("StatusPage Status", page(activity));
        // Opening the status page marks the session ready and in need of verification.
        assertTrue(session.ready && session.needVerify);
        assertFalse(activity.isFinishing() || loading());
        assertTrue(outcomes.isEmpty());

        assertEquals("UpdatePage Update", page(open(LinkScene.Update)));
        assertEquals("UpdatePage ForceUpdate", page(open(LinkScene.ForceUpdate)));
        assertEquals("VerifyPage Verify", page(open(LinkScene.Verify)));
        // needReverify sends the Status scene to the verify page as Status_Verify and clears
        // needVerify.
        account.needReverify = true;
        assertEquals("VerifyPage Status_Verify", page(open(LinkScene.Status)));
        assertFalse(session.needVerify);

        account.needReverify = false;
        // With a linked mobile, the Update scene shows the status page instead and needVerify is
        // set again.
        account.linkMobile = "13800000000";
        assertEquals("StatusPage Update", page(open(LinkScene.Update)));
        assertTrue(session.needVerify);
    }

    @Test
    public void phoneLinkOpensTheCarrierInputOrHistoryPage() {
        // In a phone-link session the page depends on what is known: no history gives the input
        // page, a history mobile the history page, and only a carrier that is both available and
        // granting, with a prefilled number, gives the verified page.
        session.phoneLink = true;
        assertEquals("InputPage Link", page(open(LinkScene.Status)));
        account.historyMobile = "13800000000";
        assertEquals("HistoryPage Link", page(open(LinkScene.Status)));

        session.getCarrier().available = true;
        account.ydPreNum = "138****0000";
        assertEquals("HistoryPage Link", page(open(LinkScene.Status)));
        session.getCarrier().grants = true;
        assertEquals("VerifiedPage Link", page(open(LinkScene.Status)));
        assertFalse(loading());
    }

    @Test
    public void guideInLoginGivesTheTokenOrTheGuidePage() {
        // With no linked mobile GuideInLogin fails with 102.
        ends(open(LinkScene.GuideInLogin), "error 102");

        account.linkMobile = "13800000000";
        // Response (0, 0) hands the linked mobile back as the token; 1 gives the guide page and 3
        // the guide switch page.
        session.relatedLogin.resp = new CheckGuideResp(0, 0);
        ends(open(LinkScene.GuideInLogin), "token 13800000000");

        session.relatedLogin.resp = new CheckGuideResp(1, 0);
        assertEquals("GuidePage GuideInLogin", page(open(LinkScene.GuideInLogin)));
        session.relatedLogin.resp = new CheckGuideResp(3, 0);
        MobileLinkActivity activity = open(LinkScene.GuideInLogin);
        assertEquals("GuideSwitchPage GuideInLogin", page(activity));
        assertFalse(activity.isFinishing() || loading());
    }

    @Test
    public void skipCountdownShowsWhileTheCarrierAnswersAndSkips() {
        session.ready = true;
        // Response (2, 3) with a granting carrier: the 3 is shown as the skip countdown, "Skip 3".
        session.relatedLogin.resp = new CheckGuideResp(2, 3);
        session.getCarrier().available = session.getCarrier().grants = true;
        account.ydPreNum = "138****0000";
        // Created only, so the main looper's tasks can be run one at a time; the loop stops once
        // the skip text shows, at most 50 tasks.
        MobileLinkActivity activity = create(LinkScene.GuideInLogin.ordinal()).get();
        TextView skip = activity.findViewById(R.id.tv_mobile_link__skip);
        for (int i = 0; i < 50 && skip.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the answers, one by one: the carrier's is last
        }
        assertEquals("Skip 3", skip.getText().toString());
        // Skipping ends the job with close only.
        skip.performClick();
        ends(activity, "close");

        // The same setup opened in full ends on the guide link page with the skip text hidden.
        activity = open(LinkScene.GuideInLogin);
        assertEquals("GuideLinkPage GuideInLogin", page(activity));
        assertFalse(loading());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_mobile_link__skip).getVisibility());
    }

    @Test
    public void loginNeedingVerificationOpensVerifyPageWithTheMessage() {
        account.needReverify = true;
        MobileLinkActivity activity = open(LinkScene.Status);
        assertEquals("VerifyPage Status\nverify the linked mobile", page(activity));
        assertFalse(activity.isFinishing() || loading());
    }

    @Test
    public void backGoesThroughThePagesAndClosesWithOneOutcome() {
        session.ready = true;
        MobileLinkActivity activity = open(LinkScene.Status);
        // Pushes the input page over the status page; the first back returns to it and the second
        // closes the job.
        activity.linkManager.dispatch(FlowSteps.inputStep(LinkScene.Link, "", activity.callback));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InputPage Link", page(activity));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("StatusPage Status", page(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ends(activity, "close");

        // What closing reports depends on the session: not ready gives success, and link enabled
        // with a linked mobile gives that mobile as the token.
        session.ready = false;
        activity = open(LinkScene.Status);
        activity.onBackPressed();
        ends(activity, "success");

        session.linkEnabled = true;
        account.linkMobile = "13800000000";
        activity = open(LinkScene.Status);
        activity.onBackPressed();
        ends(activity, "token 13800000000");
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesTheKeyboard() {
        MobileLinkActivity activity = open(LinkScene.Status);
        EditText field = new EditText(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 100);
        params.leftMargin = params.topMargin = 40;
        ((ViewGroup) activity.findViewById(R.id.fl_mobile_link__pages)).addView(field, params);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the activity's focus apart
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);

        // A touch at (100, 200) falls on the field as laid out, so the keyboard stays; one at
        // (100, 300) is outside it and hides the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void sessionSurvivesSaveAndRestore() {
        session.gameId = "g1";
        account.linkMobile = "13800000000";
        // Started and resumed but not made visible, then its state is saved.
        ActivityController<MobileLinkActivity> controller = create(LinkScene.Status.ordinal()).start().resume();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // Wiping the session shows that the restored activity fills it from the saved bundle, not
        // from memory.
        session.account = null;
        session.gameId = null;
        session.ready = false;
        MobileLinkActivity restored = Robolectric.buildActivity(MobileLinkActivity.class, controller.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1", session.account.uid);
        assertEquals("13800000000", session.account.linkMobile);
        assertEquals("g1", session.gameId);
        assertEquals("StatusPage Status", page(restored));
    }

    @Test
    public void analyticsIdentityNamesTheShownPage() {
        // LinkConfig.appKey is static and read back through getAppKey; the track name is the shown
        // page's name, UpdatePage here, with no extra properties.
        LinkConfig.appKey = "ak";
        MobileLinkActivity activity = open(LinkScene.Update);
        assertEquals("ak", activity.getAppKey());
        assertEquals("mobile_link", activity.getLibTag());
        assertEquals("UpdatePage", activity.getTrackName(activity));
        assertNull(activity.getTrackProperties(activity));
        assertFalse(activity.isIgnored());
    }
}
