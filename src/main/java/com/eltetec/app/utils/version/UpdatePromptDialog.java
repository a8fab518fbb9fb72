/*
 * Modal update prompt built on BaseDialog. createView fills the title and content texts and wires
 * two buttons that report the user's choice through OnClick and then dismiss the dialog. showD
 * blocks leaving by an outside touch or by pressing back, then sizes the window as a fraction of
 * the screen.
 */
package com.eltetec.app.utils.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.widget.BaseDialog;

public class UpdatePromptDialog extends BaseDialog {

    private String title;
    private String content;

    private OnClick onClick;

    public UpdatePromptDialog(Activity activity, String title, String content,OnClick onClick) {
        super(activity);
        this.title = title;
        this.content = content;
        this.onClick = onClick;
    }


    @Override
    protected void createView() {
        setContentView(R.layout.update_prompt_dialog_view);

        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(title);

        TextView contentTv = (TextView) findViewById(R.id.content);
        contentTv.setText(content);

        Button invoke = (Button) findViewById(R.id.invoke);
        invoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports true for update and false for cancel, and in both cases the callback
                // runs before dismissD.
                onClick.update(true);
                dismissD();
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.update(false);
                dismissD();
            }
        });
    }

    @Override
    public void showD(double widthScale , double heightScale) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        show();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);

        // A scale of 0 or less leaves that dimension as the layout set it. For example, 0.8 on a
        // 1080-pixel-wide display gives 864 pixels.
        if(widthScale > 0){
            lp.width = (int) (point.x * widthScale); // 设置宽度
        }

        if(heightScale > 0){
            lp.height = (int) (point.y * heightScale); // 设置高度
        }

        getWindow().setAttributes(lp);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK consumes the key, so the dialog stays open; all other
                // keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }


    /**
     * Receives the user's answer. It must be non-null, because both buttons call it without
     * checking.
     */
    public interface OnClick {
        void update(boolean isUpdate);
    }
}
