/*
 * Tests MessiahWebView, which the engine drives by static calls that take a view index (0 in every
 * test here) and which shows each web view in a dialog with a back button. open creates, places
 * and shows a view, advances the main looper 500 ms, and takes the WebView out of the dialog's
 * layout. Callbacks come back as Engine.calls entries "MessiahWebView.name index detail".
 * ShadowMessiahWebView.allowLoading is the engine's answer when asked whether a URL may load, and
 * start resets it to true.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.game.MessiahNativeActivity;

import engine.Engine;
import engine.ShadowMessiahWebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessiahWebViewTest {
    private static final String A = "http://localhost/a.html";
    private static final String B = "http://localhost/b.html";
    private Dialog dialog;

    @Before
    public void start() {
        Engine.calls.clear();
        // The field is static and one test sets it to false, so it is reset for every test.
        ShadowMessiahWebView.allowLoading = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MessiahNativeActivity.class.getName());
        Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
    }

    /** The engine opens a web view at (100,50), 800x300, and shows it. */
    private WebView open(String ua) {
        MessiahWebView.createWebView(ua);
        // Index 0, placed at x 100 and y 50, 800 wide and 300 high.
        MessiahWebView.setWebViewRect(0, 100, 50, 800, 300);
        MessiahWebView.setVisible(0, true);
        dialog = ShadowDialog.getLatestDialog();
        // idleFor advances the clock, so tasks posted with delays of up to 500 ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.layout)).getChildAt(0);
    }

    /** Robolectric's WebView keeps no history of its own: record the pages as a WebView would. */
    private static void visited(WebView view, String... urls) {
        for (String url : urls) {
            shadowOf(view).pushEntryToHistory(url);
        }
    }

    private static String ua(WebView view) {
        return view.getSettings().getUserAgentString();
    }

    @Test
    public void webViewIsCreatedPlacedShownHiddenAndRemoved() {
        WebView view = open("TestUA/1.0");
        Dialog first = dialog;
        assertTrue(first.isShowing());
        // The engine's string is appended to the platform agent after "; ". An empty platform part
        // would leave a leading ";", which the second check rules out.
        assertTrue(ua(view).endsWith("; TestUA/1.0") && !ua(view).startsWith(";"));
        View back = first.findViewById(R.id.button);
        // The back button is 55 by 36 and stays hidden until setBackButtonVisible is called.
        assertEquals(55, back.getLayoutParams().width);
        assertEquals(36, back.getLayoutParams().height);
        assertEquals(View.GONE, back.getVisibility());

        // The dialog is hidden behind the engine's back. leaveInactive shows it again while the
        // engine still wants it visible; after setVisible false, it stays closed.
        first.hide();
        MessiahWebView.leaveInactive();
        assertEquals(View.VISIBLE, first.getWindow().getDecorView().getVisibility());
        MessiahWebView.setVisible(0, false);
        MessiahWebView.leaveInactive();
        assertFalse(first.isShowing());

        MessiahWebView.setVisible(0, true);
        // Removing the view destroys the WebView and closes its dialog even though the view was
        // set visible. A later open gets a new dialog.
        MessiahWebView.removeWebView(0);
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertFalse(first.isShowing());
        open("TestUA/1.0");
        assertTrue(dialog != first && dialog.isShowing());
    }

    @Test
    public void pagesLoadNavigateAndReportFinishing() {
        WebView view = open("");
        // Makes the shadow fire the page-finished callback on each load, so after idling a loadUrl
        // ends in didFinishLoading.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks();
        MessiahWebView.loadUrl(0, A, true);
        // The third argument picks the cache mode: true loads without the cache, false restores
        // the default mode.
        assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("MessiahWebView.didFinishLoading 0 " + A));
        MessiahWebView.loadUrl(0, B, false);
        assertEquals(WebSettings.LOAD_DEFAULT, view.getSettings().getCacheMode());
        visited(view, A, B);
        MessiahWebView.goBack(0);
        assertEquals(A, view.getUrl());
        MessiahWebView.goForward(0);
        assertEquals(B, view.getUrl());
        MessiahWebView.reload(0);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        MessiahWebView.stopLoading(0);
        // loadFile loads the given URL unchanged, and a later idle reports finishing with that
        // URL.
        MessiahWebView.loadFile(0, "file:///android_asset/page.html");
        assertEquals("file:///android_asset/page.html", shadowOf(view).getLastLoadedUrl());
        MessiahWebView.loadHTMLString(0, "<p>x</p>", "file:///android_asset/");
        // loadHTMLString loads the HTML as data over the given base URL.
        assertEquals("<p>x</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.calls.contains("MessiahWebView.didFinishLoading 0 file:///android_asset/page.html"));
    }

    @Test
    public void failedPageLoadReachesTheEngine() {
        WebView view = open("");
        MessiahWebView.loadUrl(0, "http://localhost:1/missing", false);
        // The client's error callback is called by hand here; it is reported as didFailLoading
        // with the failing URL.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", "http://localhost:1/missing");
        assertTrue(Engine.calls.contains("MessiahWebView.didFailLoading 0 http://localhost:1/missing"));
    }

    @Test
    public void urlsGoToTheBridgeOrLoadByTheEnginesAnswer() {
        WebView view = open("");
        WebViewClient client = shadowOf(view).getWebViewClient();
        MessiahWebView.setJavascriptInterfaceScheme(0, "gamejs");
        // A URL in the registered scheme goes to onJsCallback in full and is consumed, so the call
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(view, "gamejs://close?x=1"));
        assertTrue(Engine.calls.contains("MessiahWebView.onJsCallback 0 gamejs://close?x=1"));
        // Other http URLs ask the engine through shouldStartLoading. If the engine allows the
        // load, the call returns false and the WebView loads the page; if it refuses, the call
        // returns true.
        assertFalse(client.shouldOverrideUrlLoading(view, A));
        assertTrue(Engine.calls.contains("MessiahWebView.shouldStartLoading 0 " + A));
        ShadowMessiahWebView.allowLoading = false;
        assertTrue(client.shouldOverrideUrlLoading(view, B));
        assertTrue(Engine.calls.contains("MessiahWebView.shouldStartLoading 0 " + B));
        int asked = Engine.calls.size();
        // file URLs load without asking the engine, as the unchanged call count shows.
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/page.html"));
        assertEquals(asked, Engine.calls.size());
    }

    @Test
    public void javaScriptRunsInThePage() {
        WebView view = open("");
        MessiahWebView.evaluateJS(0, "foo()");
        // Script runs by loading "javascript:" followed by the code.
        assertEquals("javascript:foo()", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backButtonAndBackKeyReportWhetherThePageCanGoBack() throws Exception {
        WebView view = open("");
        MessiahWebView.setBackButtonVisible(0, true);
        View back = dialog.findViewById(R.id.button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The back button and the back key both report "WebView:canGoBack:" plus true or false
        // through didFinishLoading. With no history it is false.
        assertTrue(Engine.calls.contains("MessiahWebView.didFinishLoading 0 WebView:canGoBack:false"));
        MessiahWebView.loadUrl(0, A, false);
        MessiahWebView.loadUrl(0, B, false);
        visited(view, A, B);
        // The key listener is private to View, so it is read by reflection from mListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Engine.calls.contains("MessiahWebView.didFinishLoading 0 WebView:canGoBack:true"));
    }

    @Test
    public void appearanceFollowsTheEngineAndOutsideTouchesAreForwarded() {
        MessiahWebView.setUserAgentString(0, "A/1"); // before any web view: nothing to change yet
        WebView view = open("");
        String platformUa = ua(view);
        MessiahWebView.setBackgroundTransparent(0);
        // A transparent background switches the view to software layers and sets its colour to 0.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        assertEquals(0, shadowOf(view).getBackgroundColor());
        MessiahWebView.setBackgroundColor(0, 0xFF336699);
        assertEquals(0xFF336699, shadowOf(view).getBackgroundColor());
        MessiahWebView.setOpacityWebView(0, 0.5f);
        assertEquals(0.5f, view.getAlpha(), 0f);
        MessiahWebView.setScalesPageToFit(0, true);
        // Scaling to fit turns on zoom support.
        assertTrue(view.getSettings().supportZoom());
        MessiahWebView.setUserAgentString(0, "B/2");
        // A later agent string is appended to the platform agent, not to the earlier engine
        // string.
        assertEquals(platformUa + "; B/2", ua(view));

        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // Touches on the dialog are forwarded with the index and their coordinates as floats.
        assertTrue(Engine.calls.contains("MessiahWebView.onTouch 0 10.0 20.0"));
    }
}
