/*
 * Keeps one loading dialog for the whole process in a lazily created singleton. show first
 * dismisses any dialog still held, then builds and shows a new one that the back key cannot
 * cancel. dismiss closes the dialog only while it is showing, and drops the reference either way.
 */
package com.selbero.traffic.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框
 */
public class ProgressDialogUtils {
    private static ProgressDialogUtils instance;
    private ProgressDialog dialog;

    public static ProgressDialogUtils getInstance() {
        if (instance == null) {
            instance = new ProgressDialogUtils();
        }
        return instance;
    }

    /**
     * Shows a loading dialog with the hint on the given activity, replacing one already shown.
     */
    public void show(Context context, String hint) {
        // Without this, a second show would leave the earlier dialog open with nothing left to
        // close it.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(hint);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
