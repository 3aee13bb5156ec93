package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * The host's receiver of the page's calls. A page calls ntExtendFunc(json) on its bridge; the
 * host answers later through NgWebView.callbackToWeb(callback_id, extra).
 */
public interface WebViewCallback {
    void onNtExtendFunc(String json);
}
