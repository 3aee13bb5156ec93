package com.netease.ntunisdk.modules.ngwebviewgeneral.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

/**
 * One page as the module shows it, in a float view or in an activity: a WebView filling its
 * parent in full screen, else at the config's position and size (px), with the config's user
 * agent. The page calls NGWebView.ntExtendFunc(json) (a GM page also GMBridge.ntExtendFunc), which
 * goes to the WebViewCallback; the host's answer comes back to the page's NGWebViewCallbackToWeb(json).
 */
public class NgWebviewPage extends FrameLayout {
    private static final String TAG = "UniSDK NgWebviewPage";
    private final WebViewCallback callback;
    private final WebView webView;

    public NgWebviewPage(Activity activity, WebViewCallback callback) {
        super(activity);
        this.callback = callback;
        webView = new WebView(activity);
        addView(webView);
        webView.setWebViewClient(new WebViewClient());
    }

    public void open(WebViewConfig config) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + config.getAdditionalUserAgent());
        webView.addJavascriptInterface(this, "NGWebView");
        if (config.isGmbridge()) {
            webView.addJavascriptInterface(this, "GMBridge");
        }
        if (config.isFullScreen()) {
            place(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            place(config.getX(), config.getY(), config.getWidth(), config.getHeight());
        }
        webView.loadUrl(config.getUrl());
    }

    /** The page's call; the host answers it through NgWebView.callbackToWeb. */
    @JavascriptInterface
    public void ntExtendFunc(final String json) {
        NgWebviewLog.d(TAG, "ntExtendFunc: " + json);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    NgWebviewLog.e(TAG, "no WebViewCallback for the page's call");
                    return;
                }
                callback.onNtExtendFunc(json);
            }
        });
    }

    private void place(int x, int y, int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        webView.setLayoutParams(params);
    }

    /** location "{x,y}" and size "{width,height}", in px. */
    public void updateSizeAndLocation(String location, String size) {
        int[] xy = numbers(location);
        int[] wh = numbers(size);
        place(xy[0], xy[1], wh[0], wh[1]);
    }

    private static int[] numbers(String pair) {
        String[] split = pair.replaceAll("[{}\\s]", "").split(",");
        return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
    }

    public void executeJs(String js) {
        webView.evaluateJavascript(js, null);
    }

    public void callbackToWeb(String json) {
        webView.evaluateJavascript("NGWebViewCallbackToWeb(" + json + ")", null);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Goes one page back in the page's history; false when there is none. */
    public boolean goBack() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        webView.destroy();
    }
}
