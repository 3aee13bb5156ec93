package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.NgWebviewPage;

/**
 * The page as a float view over the caller's activity (on its window's decor view), one at a time.
 * The proxy built last is the current one that NgWebView's commands and lifecycle calls reach: it
 * takes over the page on screen, and a page it opens replaces that one.
 */
public class NgWebviewProxy2 {
    private static final String TAG = "UniSDK NgWebviewProxy2";
    private static NgWebviewProxy2 instance;
    private final Activity activity;
    private final WebViewCallback callback;
    private NgWebviewPage page;

    public NgWebviewProxy2(Context context, WebViewCallback callback) {
        activity = (Activity) context;
        this.callback = callback;
        if (instance != null) {
            page = instance.page;
        }
        instance = this;
    }

    public static NgWebviewProxy2 getInstance() {
        return instance;
    }

    public void openWebView(WebViewConfig config) {
        if (!isNoDisplayedScreen()) {
            page.destroy();
        }
        page = new NgWebviewPage(activity, callback);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(page,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.open(config);
    }

    /** True before the page opened and after it closed. */
    public boolean isNoDisplayedScreen() {
        return page == null || page.getParent() == null;
    }

    public void closeWebview(String source) {
        NgWebviewLog.d(TAG, "closeWebview from " + source);
        page.destroy();
    }

    public void hideFloatView() {
        if (page != null) {
            page.setVisibility(View.GONE);
        }
    }

    public void showFloatView() {
        if (page != null) {
            page.setVisibility(View.VISIBLE);
        }
    }

    public void onExecuteJsText(String js) {
        page.executeJs(js);
    }

    public void updateSizeAndLocation(String location, String size) {
        if (!isNoDisplayedScreen()) {
            page.updateSizeAndLocation(location, size);
        }
    }

    public void onLoadNewUrl(String url) {
        page.loadUrl(url);
    }

    public void onJsCallback(String cbId, String json) {
        NgWebviewLog.d(TAG, "onJsCallback " + cbId);
        page.callbackToWeb(json);
    }

    /** The view lives in the activity's window, which hands it the new configuration itself. */
    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onResume() {
        if (!isNoDisplayedScreen()) {
            page.onResume();
        }
    }

    public void onStop() {
        if (!isNoDisplayedScreen()) {
            page.onPause();
        }
    }

    /** The page starts no activity for a result, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back goes back in the page's history, and closes the page at its first entry. */
    public void onBackPressed() {
        if (!isNoDisplayedScreen() && page.getVisibility() == View.VISIBLE && !page.goBack()) {
            closeWebview("backPressed");
        }
    }
}
