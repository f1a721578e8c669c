package com.raltetor.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal "please wait" dialog; made only when first shown, so it may be built with its screen. */
public class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void loading(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void done() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
