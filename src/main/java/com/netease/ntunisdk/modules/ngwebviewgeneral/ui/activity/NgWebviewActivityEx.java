package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import com.netease.ntunisdk.modules.ngwebviewgeneral.aidl.IPCWebViewManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page in a process of its own (see the manifest). Its commands come from the game's process
 * through IPCWebViewManager, and the page's calls go back the same way.
 */
public class NgWebviewActivityEx extends NgWebviewActivity {

    @Override
    protected WebViewCallback pageCallback() {
        return new WebViewCallback() {
            @Override
            public void onNtExtendFunc(String json) {
                IPCWebViewManager.WebViewService.toGame(json);
            }
        };
    }

    /** One message of IPCWebViewManager.send. */
    public void onCommand(String json) throws JSONException {
        JSONObject command = new JSONObject(json);
        switch (command.optString("methodId")) {
            case "NGWebViewClose":
                closeWebview("ipc");
                break;
            case "NGWebViewExecuteJSText":
                onExecuteJsText(command.optString("JSText"));
                break;
            case "NGWebViewUpdateSizeAndLocation":
                updateSizeAndLocation(command.optString("location"), command.optString("size"));
                break;
            case "NGWebViewLoadNewUrl":
                onLoadNewUrl(command.optString("url"));
                break;
            case "NGWebViewCallbackToWeb":
                onJsCallback(command.optString("callback_id"), json);
                break;
        }
    }
}
