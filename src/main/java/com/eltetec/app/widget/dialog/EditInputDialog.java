/*
 * Text-input dialog built entirely in its constructors: both inflate the same layout, bind the
 * input and buttons, and make cancel dismiss. The theme-only constructor leaves the sure button
 * without a listener, so its caller wires it through getBtnSure and reads the text through
 * getEditCount. The other constructor fills the title, hint and initial text and wires sure
 * itself. showD is the showing path that makes the dialog non-cancelable, sizes it to part of the
 * screen width and routes back presses to dismiss.
 */
package com.eltetec.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.utils.sys.ScreenUtil;

public class EditInputDialog extends Dialog {
    private EditText editCount;
    private Button btnSure, btnCancel;
    private Activity activity;

    public EditInputDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
        setContentView(R.layout.editinput_dialog_view);
        editCount = (EditText) findViewById(R.id.input);
        btnSure = (Button) findViewById(R.id.dialog_sure);
        btnCancel = (Button) findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public EditInputDialog(final Activity context, String title, String editHint, final String content, final View.OnClickListener clickListener) {
        super(context, R.style.Transparent);
        this.activity = context;
        // This only takes effect when the dialog is shown with plain show(). showD makes the
        // dialog non-cancelable, and that also turns off closing on outside taps.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.editinput_dialog_view);
        editCount = (EditText) findViewById(R.id.input);
        btnSure = (Button) findViewById(R.id.dialog_sure);
        btnCancel = (Button) findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        // Each value is applied only when non-empty, so null or empty arguments leave the layout's
        // defaults.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(editHint)) {
        editCount.setHint(editHint);
        }
        if (!TextUtils.isEmpty(content)) {
            editCount.setText(content);
        }
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires only when the text differs from the initial content (none counts as
                // empty). Otherwise the click leaves the dialog open. The listener receives
                // btnSure, so read the text through getEditCount.
                if (!editCount.getText().toString().equals(content == null ? "" : content)) {
                    clickListener.onClick(btnSure);
                    dismiss();
                    return;
                }
            }
        });
    }

    public EditText getEditCount() {
        return editCount;
    }

    public Button getBtnSure() {
        return btnSure;
    }

    public void showD() {
        // Being non-cancelable blocks outside-tap and default back cancelling. The key listener
        // below restores a back-press close through dismiss rather than cancel, so no cancel
        // listener runs.
        setCancelable(false);
        show();
        activity.getWindowManager();
        // The width is set after show so the window's attributes exist. It is 82% of the display
        // width, so 1080px gives (int) 885.6 = 885.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.82);
        this.getWindow().setAttributes(lp);

        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is consumed here and dismisses the dialog. Other keys return false and keep
                // their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes to the layout's dialog_title view
     * instead of the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }


}
