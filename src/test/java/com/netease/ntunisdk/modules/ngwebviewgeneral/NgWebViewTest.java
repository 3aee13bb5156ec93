/*
 * Exercises the web-view module under Robolectric, with a game activity started from its launcher
 * intent. Pages open either as a float view added to the game window's decor view, or as a
 * separate activity started for a result. Each test drives the singleton's commands and checks
 * what reaches the page's WebView shadow: the last loaded URL, the evaluated JavaScript, the
 * layout params or the visibility. Work the module posts to the main looper only shows after
 * idle() runs it. Activity-mode tests close the page and hand its result back to the game, because
 * a new activity page opens only after the previous result has arrived.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.NgWebviewPage;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivity;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity.NgWebviewActivityEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NgWebViewTest {
    /**
     * A data URL, so loading needs no network; appending "2" gives the distinct URL that the
     * loadNewUrl check looks for.
     */
    private static final String PAGE = "data:text/html,<p>page</p>";
    /**
     * The shared instance from getInst. Every test except
     * commandsBeforeAnyOpenOrConfigStartNothing drives it, so a callback, config or debug mode set
     * earlier in a test carries into that test's later opens.
     */
    private final NgWebView ngWebView = NgWebView.getInst();

    /**
     * setup() runs create, start and resume, so the game has a window whose decor view can take
     * float pages.
     */
    private static ActivityController<MessiahNativeActivity> startGame() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        return Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
    }

    /**
     * Runs every task queued on the main looper; checks that follow a posted command would
     * otherwise still see the earlier value.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView of the float page added last over the activity, or of the activity's own page. */
    private static WebView webView(Activity activity) {
        // A page activity holds its page under the content view, while the game holds float pages
        // in its decor view. In both cases the last child is taken and its first child is the
        // WebView, which is the layout this lookup relies on.
        ViewGroup root = activity instanceof NgWebviewActivity
                ? activity.findViewById(android.R.id.content) : (ViewGroup) activity.getWindow().getDecorView();
        return (WebView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
    }

    /**
     * Returns the object registered under that JavaScript interface name, or null when none was
     * added, as the GMBridge check expects.
     */
    private static NgWebviewPage bridge(WebView web, String name) {
        return (NgWebviewPage) shadowOf(web).getJavascriptInterface(name);
    }

    /** executeJSText, callbackToWeb, updateWebView and loadNewUrl reach the open page. */
    private void commandsReach(Activity game, WebView web) {
        ngWebView.executeJSText("window.x=1");
        idle();
        assertEquals("window.x=1", shadowOf(web).getLastEvaluatedJavascript());
        ngWebView.callbackToWeb("cb1", "{\"code\":0}");
        idle();
        // The module adds methodId and callback_id after the caller's keys and wraps the JSON in a
        // call to NGWebViewCallbackToWeb.
        assertEquals("NGWebViewCallbackToWeb({\"code\":0,\"methodId\":\"NGWebViewCallbackToWeb\",\"callback_id\":\"cb1\"})",
                shadowOf(web).getLastEvaluatedJavascript());
        // Position and size arrive as brace-wrapped pairs: "{5,6}" sets the left and top margins
        // to 5 and 6, and "{100,50}" sets width 100 and height 50.
        ngWebView.updateWebView(game, "{5,6}", "{100,50}");
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(List.of(5, 6, 100, 50), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        ngWebView.loadNewUrl(game, PAGE + "2");
        idle();
        assertEquals(PAGE + "2", shadowOf(web).getLastLoadedUrl());
    }

    /** closeWebView finishes the page, whose result goes back to the game as Android hands it. */
    private void closeAndReturnResult(Activity game, IntentForResult started, Activity page) {
        ngWebView.closeWebView(game);
        idle();
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities, so the page's result code and
        // intent go to the game under the original request intent; this is what frees the module
        // to open the next activity page.
        shadowOf(game).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void floatViewOpensOverTheGameTakesEachCommandAndCloses() {
        MessiahNativeActivity game = startGame().get();
        // The JSON puts the float page at margins 10 and 20 with size 300x200, which the
        // FrameLayout params below must show.
        ngWebView.openWebView(game, PAGE, "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        WebView web = webView(game);
        // The WebView's parent is the float container whose visibility controlWebView switches,
        // with no idle needed.
        View page = (View) web.getParent();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        // The module's tokens are appended to the default user agent string, and the string ends
        // with a trailing space.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Unisdk/2.1 NetType/MOBILE"
                + " os/android35 ngwebview/6.1 package_name/com.netease.game "));
        ngWebView.controlWebView(game, "hidden");
        assertEquals(View.GONE, page.getVisibility());
        ngWebView.controlWebView(game, "show");
        assertEquals(View.VISIBLE, page.getVisibility());
        commandsReach(game, web);
        ngWebView.closeWebView(game);
        // Closing takes the container out of the window and destroys the WebView before returning,
        // since no idle comes first.
        assertNull(page.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void activityPageOpensOnceTakesEachCommandAndItsResultAllowsTheNext() {
        MessiahNativeActivity game = startGame().get();
        // isFloatView false selects activity mode; additionalUserAgent is placed after the
        // module's own tokens, as the extra below shows.
        ngWebView.openWebView(game, PAGE, "{\"isFloatView\":false,\"additionalUserAgent\":\"game/1\"}");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result must come back under this request code.
        assertEquals(2099, started.requestCode);
        assertEquals(NgWebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The whole config travels to the page as a Serializable extra named webviewParams.
        WebViewConfig config = (WebViewConfig) started.intent.getSerializableExtra("webviewParams");
        assertEquals(" Unisdk/2.1 NetType/MOBILE os/android35 ngwebview/6.1"
                + " package_name/com.netease.game game/1", config.getAdditionalUserAgent());
        assertTrue(config.isFullScreen());
        // The page activity is built by hand from the started intent, since nothing launches it in
        // the test.
        NgWebviewActivity page = Robolectric.buildActivity(NgWebviewActivity.class, started.intent).setup().get();
        WebView web = webView(page);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        ngWebView.openWebView(game, PAGE, "{\"isFloatView\":false}");
        // A second open while the first page is still alive starts nothing.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        commandsReach(game, web);
        closeAndReturnResult(game, started, page);

        // Once the result has been delivered, opening again starts a new page.
        ngWebView.openWebView(game, PAGE, "{\"isFloatView\":false}");
        started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        closeAndReturnResult(game, started, Robolectric.buildActivity(NgWebviewActivity.class, started.intent).setup().get());
    }

    @Test
    public void pageInItsOwnProcessTakesCommandsAndAnswersThroughTheBoundService() {
        MessiahNativeActivity game = startGame().get();
        // Android creates and binds the declared service, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        List<String> calls = new ArrayList<>();
        // Collects each string that the module hands to the game's callback.
        ngWebView.setWebViewCallback(calls::add);
        WebViewConfig config = new WebViewConfig();
        config.setFloatView(false);
        // Turning off single-process mode starts NgWebviewActivityEx instead. Commands still reach
        // its WebView, and its bridge calls come back to the game's callback through the bound
        // service.
        config.setSingleProcess(false);
        ngWebView.openWebView(game, PAGE, config);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(NgWebviewActivityEx.class.getName(), started.intent.getComponent().getClassName());
        NgWebviewActivityEx page = Robolectric.buildActivity(NgWebviewActivityEx.class, started.intent).setup().get();
        WebView web = webView(page);
        commandsReach(game, web);
        // Calls the JavaScript interface the way page script would.
        bridge(web, "NGWebView").ntExtendFunc("{\"callback_id\":\"cb2\"}");
        idle();
        assertEquals(List.of("{\"callback_id\":\"cb2\"}"), calls);
        closeAndReturnResult(game, started, page);
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void anEmptyUrlStartsNoPageAndLeavesTheActivityModeFree() {
        MessiahNativeActivity game = startGame().get();
        // An empty URL is refused before any activity starts, so activity mode stays free and the
        // open below does start a page.
        ngWebView.openWebView(game, "", "{\"isFloatView\":false}");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        ngWebView.openWebView(game, PAGE, "{\"isFloatView\":false}");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        closeAndReturnResult(game, started, Robolectric.buildActivity(NgWebviewActivity.class, started.intent).setup().get());
    }

    @Test
    public void commandsBeforeAnyOpenOrConfigStartNothing() {
        MessiahNativeActivity game = startGame().get();
        // A new instance has no config and no open page, so close and loadNewUrl start nothing.
        NgWebView fresh = new NgWebView();
        fresh.closeWebView(game);
        fresh.loadNewUrl(game, PAGE);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void eachOpenReplacesTheFloatPageAndOneCloseLeavesNone() {
        MessiahNativeActivity game = startGame().get();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The decor view's child count before any float page exists.
        int views = decor.getChildCount();
        ngWebView.openWebView(game, PAGE, "{}");
        WebView first = webView(game);
        ngWebView.openWebView(game, PAGE, "{}");
        ngWebView.openWebView(game, "", "{}");
        // Three opens, the last with an empty URL, still leave exactly one float page, and the
        // replaced first WebView was destroyed.
        assertEquals(views + 1, decor.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
        ngWebView.closeWebView(game);
        assertEquals(views, decor.getChildCount());
    }

    @Test
    public void debugModeConfigAndCallbackApplyToTheNextOpenAndAGmPageGetsItsBridge() {
        MessiahNativeActivity game = startGame().get();
        List<String> calls = new ArrayList<>();
        ngWebView.setDebugMode(true);
        ngWebView.setWebViewCallback(calls::add);
        // The stored config is used when openWebView receives null; its x of 7 becomes the
        // leftMargin.
        ngWebView.setWebViewConfig("{\"x\":7,\"width\":300,\"height\":200}");
        // The cast selects the WebViewConfig overload rather than the String one.
        ngWebView.openWebView(game, PAGE, (WebViewConfig) null);
        assertTrue(NgWebviewLog.isDebug);
        WebView web = webView(game);
        assertEquals(7, ((FrameLayout.LayoutParams) web.getLayoutParams()).leftMargin);
        bridge(web, "NGWebView").ntExtendFunc("{\"a\":1}");
        idle();
        assertEquals(List.of("{\"a\":1}"), calls);
        // An ordinary page gets no GMBridge interface.
        assertNull(bridge(web, "GMBridge"));

        ngWebView.setDebugMode(false);
        // The debug flag only changes on this open, and the GM page's GMBridge delivers to the
        // same callback as NGWebView.
        ngWebView.openGMPage(game, PAGE, new WebViewConfig());
        assertFalse(NgWebviewLog.isDebug);
        bridge(webView(game), "GMBridge").ntExtendFunc("{\"gm\":1}");
        idle();
        assertEquals(List.of("{\"a\":1}", "{\"gm\":1}"), calls);
    }

    @Test
    public void theGamesLifecycleReachesTheFloatView() {
        ActivityController<MessiahNativeActivity> controller = startGame();
        MessiahNativeActivity game = controller.get();
        ngWebView.openWebView(game, PAGE, "{}");
        WebView web = webView(game);
        // The float WebView follows the game's lifecycle: pausing the game pauses it, and resuming
        // the game resumes it.
        controller.pause().stop();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.restart().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void fullScreenPaddingGoesIntoTheUserAgentOnANotchedScreen() {
        MessiahNativeActivity game = startGame().get();
        // An unclosed JSON prefix, so each open can append either "}" or extra size keys.
        String padding = "{\"h5Padding\":\"{60,0,32,0}\"";
        ngWebView.openWebView(game, PAGE, padding + "}");
        // With the default build model, no padding token is added.
        assertFalse(webView(game).getSettings().getUserAgentString().contains("uni_padding"));
        // With this model set, the module appends uni_padding with the raw pixel values after two
        // spaces.
        ShadowBuild.setModel("MRR-W29");
        ngWebView.openWebView(game, PAGE, padding + "}");
        assertTrue(webView(game).getSettings().getUserAgentString().endsWith("com.netease.game  uni_padding/{60,0,32,0}"));
        // An explicit width and height turn the padding token off, so only full-screen pages carry
        // it.
        ngWebView.openWebView(game, PAGE, padding + ",\"width\":300,\"height\":200}");
        assertFalse(webView(game).getSettings().getUserAgentString().contains("uni_padding"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void paddingTurnsIntoDipAndTheNetworkTypeComesFromTheHost() {
        MessiahNativeActivity game = startGame().get();
        // At xxhdpi the density is 3: 60/3 gives 20, and 32/3 = 10.67 comes out as 11 rather than
        // being cut to 10.
        assertEquals("{20,0,11,0}", NgWebView.paddingPx2dip(game, "{60,0,32,0}"));
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is set as active, and getNetworkType reports it as WIFI.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NgWebView.getNetworkType());
    }
}
