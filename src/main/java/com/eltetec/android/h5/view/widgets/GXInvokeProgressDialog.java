/*
 * A translucent progress dialog that shows a message in its layout's title view, with a dismiss
 * helper that acts only while the dialog is showing.
 */
package com.eltetec.android.h5.view.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.android.R;

public class GXInvokeProgressDialog extends Dialog {
    private static GXInvokeProgressDialog instance = null;

    /**
     * Returns the static instance field when it is set; otherwise it builds a new dialog that
     * shows the message.
     */
    public static GXInvokeProgressDialog getInstance(Context context, String progressMessage) {
        if (instance == null) {
            return new GXInvokeProgressDialog(context, progressMessage);
        } else {
            return instance;
        }
    }

    public GXInvokeProgressDialog(Context context) {
        super(context);
    }

    public GXInvokeProgressDialog(Context context, String progressMessage) {
        super(context, R.style.draw_dialog);
        this.setContentView(R.layout.im_progress_dialog_view);
        TextView textView = (TextView) this.findViewById(R.id.title);
        textView.setText(progressMessage);
        WindowManager.LayoutParams winlp = this.getWindow().getAttributes();
        winlp.alpha = 0.7f; // 透明度
        getWindow().setAttributes(winlp); // 设置透明度
    }

    public GXInvokeProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Dismisses only while showing, and prints any exception from dismiss instead of rethrowing
     * it.
     */
    public void dismissD() {
        try {
            if (this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
