/*
 * Base for dialogs that use a transparent style and size their window as a fraction of the screen.
 * Subclasses build their content in createView, which runs from onCreate when the dialog is first
 * shown. The sizing methods call show() first, then read the display size through the activity's
 * window service and overwrite the window width and height. A fraction of zero or less leaves that
 * dimension unchanged.
 */
package com.eltetec.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.eltetec.app.R;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Activity act) {
        super(act, R.style.Transparent);
        this.context = act;
    }

    /**
     * Activity given at construction, used to reach the window service when sizing.
     */
    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the subclass's setup as part of creation, which happens inside the first show()
        // call, before any size is applied.
        createView();
    }

    public void showD() {
        // 80% of screen width, height left unchanged.
        showD(0.8, 0);
    }

    /**
     * Same steps as showD(scaleW, scaleH): cancelable, sized, and Back dismisses.
     */
    public void showDCancelable(double scaleW, double scaleH) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        show();
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        Point point = new Point();
        d.getSize(point);
        // Fractions are applied to the display size after show(); for example, a 1080 px wide
        // screen at 0.8 gives 864 px.
        if (scaleW > 0) {
            p.width = (int) (point.x * scaleW);
        }
        if (scaleH > 0) {
            p.height = (int) (point.y * scaleH);
        }
        getWindow().setAttributes(p);
        // Back dismisses directly and consumes the event; other keys pass through.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void showN() {
        showDCancelable(0.9, 0);
    }

    /**
     * Full screen width; the height stays unchanged because 0.0 is skipped.
     */
    public void showInFullScreen() {
        showD(1.0, 0.0);
    }

    /**
     * Height grows by 21% of screen height per row: 3 rows on a 1920 px screen give 1920 * 0.63 =
     * 1209 px, and 5 or more rows ask for more than the screen height.
     */
    public void showViewPage(int row) {
        showD(0.9, 0.21 * row);
    }

    public void showD(double scaleW, double scaleH) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        show();
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        Point point = new Point();
        d.getSize(point);
        if (scaleW > 0) {
            p.width = (int) (point.x * scaleW);
        }
        if (scaleH > 0) {
            p.height = (int) (point.y * scaleH);
        }
        getWindow().setAttributes(p);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Lets the caller make the dialog non-cancelable. Unlike the other show methods it adds no
     * Back key listener, so with cancel false neither Back nor an outside touch closes it unless
     * an earlier call installed a listener.
     */
    public void showD(double scaleW, double scaleH, boolean cancel) {
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
        show();
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        Point point = new Point();
        d.getSize(point);
        if (scaleW > 0) {
            p.width = (int) (point.x * scaleW);
        }
        if (scaleH > 0) {
            p.height = (int) (point.y * scaleH);
        }
        getWindow().setAttributes(p);
    }

    /**
     * Dismisses only while showing, so it can be called on a hidden dialog.
     */
    public void dismissD() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Subclasses build their content here; it runs from onCreate.
     */
    protected abstract void createView();
}
