/*
 * Closes a progress dialog if it is showing, then runs EltetecApi.callback with the callback id in
 * the web view, whether or not a dialog existed.
 */
package com.eltetec.android.h5;

import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;

class JsBridgeProgressRunnable implements Runnable {
    final JsBridge jsBridge;
    final GXInvokeProgressDialog[] dialogs;
    final String callbackId;

    JsBridgeProgressRunnable(JsBridge jsBridge, GXInvokeProgressDialog[] dialogs, String callbackId) {
        this.jsBridge = jsBridge;
        this.dialogs = dialogs;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Slot 0 is read at run time and may be null, so the dialog is optional.
        if (dialogs[0] != null && dialogs[0].isShowing()) {
            dialogs[0].dismiss();
        }

        jsBridge.webHost.getWebView().loadUrl("javascript:"
                + "EltetecApi.callback('" + callbackId + "');");
    }
}
