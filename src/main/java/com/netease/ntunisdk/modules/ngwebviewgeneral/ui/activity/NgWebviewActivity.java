package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.NgWebviewPage;

/**
 * The page as an activity of the game's process, started by NgWebView for result 2099 with the
 * config as the extra "webviewParams". NgWebView drives it through getInstance().
 */
public class NgWebviewActivity extends Activity {
    private static final String TAG = "UniSDK NgWebviewActivity";
    private static NgWebviewActivity instance;
    private NgWebviewPage page;

    /** The open page, or null. */
    public static NgWebviewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        page = new NgWebviewPage(this, pageCallback());
        setContentView(page);
        page.open((WebViewConfig) getIntent().getSerializableExtra("webviewParams"));
    }

    /** Where the page's calls go: the host's callback, in this process. */
    protected WebViewCallback pageCallback() {
        return NgWebView.getInst().getWebViewCallback();
    }

    /** Closes the page and tells the caller so (result 1099), which lets NgWebView open the next. */
    public void closeWebview(String source) {
        NgWebviewLog.d(TAG, "closeWebview from " + source);
        setResult(1099, new Intent().putExtra("closeWebviewSuccess", true));
        finish();
    }

    public void onExecuteJsText(String js) {
        page.executeJs(js);
    }

    public void updateSizeAndLocation(String location, String size) {
        page.updateSizeAndLocation(location, size);
    }

    public void onLoadNewUrl(String url) {
        page.loadUrl(url);
    }

    public void onJsCallback(String cbId, String json) {
        NgWebviewLog.d(TAG, "onJsCallback " + cbId);
        page.callbackToWeb(json);
    }

    @Override
    public void onBackPressed() {
        if (!page.goBack()) {
            closeWebview("backPressed");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.onPause();
    }

    @Override
    public void finish() {
        if (instance == this) {
            instance = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        page.destroy();
        super.onDestroy();
    }
}
