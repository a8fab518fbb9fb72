/*
 * Builds a dialog from a layout that holds a text view and confirm and cancel buttons, and shows
 * it at a fraction of the screen width. The constructors that take a layout look up the three
 * views right after setContentView and keep them in fields, which the getters hand out so callers
 * can change text or listeners. The title-and-listener constructor also wires both buttons itself.
 * showD reads the activity stored by the Activity-taking constructors to get the display size.
 */
package com.eltetec.android.h5.view.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.android.R;

public class CustomDialog extends Dialog {
    /**
     * Set only by the two Activity-taking constructors; showD uses its window manager to measure
     * the display.
     */
    private Activity activity;

    private TextView textTitle;
    private Button btnSure;
    private Button btnCancel;

    public TextView getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(TextView textTitle) {
        this.textTitle = textTitle;
    }

    public Button getBtnSure() {
        return btnSure;
    }

    public void setBtnSure(Button btnSure) {
        this.btnSure = btnSure;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(Button btnCancel) {
        this.btnCancel = btnCancel;
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomDialog(Activity activity, int resId, int style) {
        super(activity, style);
        this.setContentView(resId);
        this.activity = activity;
        // The lookups must follow setContentView so that they search the inflated layout.
        textTitle = (TextView) this.findViewById(R.id.dialog_text);
        btnSure = (Button) this.findViewById(R.id.dialog_sure);
        btnCancel = (Button) this.findViewById(R.id.dialog_cancel);
    }

    public CustomDialog(Activity activity, String title, String textTitle, final View.OnClickListener onClickListener) {
        super(activity, R.style.GXTransparent);
        this.activity = activity;
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.gx_dialog_view);
        this.textTitle = (TextView) this.findViewById(R.id.dialog_text);
        this.btnSure = (Button) this.findViewById(R.id.dialog_sure);
        this.btnCancel = (Button) this.findViewById(R.id.dialog_cancel);
        this.setTitle(title);
        this.textTitle.setText(textTitle);
        // Confirm runs the caller's listener with the confirm button as its view and then
        // dismisses; cancel only dismisses.
        this.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(btnSure);
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Writes into the layout's dialog_title view rather than the window title, so a content view
     * with that id must already be set.
     */
    public void setTitle(String title) {
        TextView titleTv = (TextView) this.findViewById(R.id.dialog_title);
        titleTv.setText(title);
    }

    public void showD(float f) {
        try {
            setCancelable(true);
            this.show();
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // The width is the display width times f, truncated: a 1080-pixel-wide display with
            // the default 0.82 gives 885. The attributes change after show(), and any exception on
            // this path is printed, not thrown.
            lp.width = (int) (display.getWidth() * f);
            this.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showD() {
        showD(0.82f);
    }
}
