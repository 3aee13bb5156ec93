package com.netease.mobile.link.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/** Stand-in for the phone-link SDK's loading indicator: a plain progress dialog. */
public class LoadingDialog {
    private static final LoadingDialog instance = new LoadingDialog();
    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
