/*
 * Bottom-anchored action sheet: onCreate inflates the layout, binds the title and delete views,
 * and makes the cancel view dismiss. Callers fill it through setTitle, setDeleteListener and the
 * setItem methods, which show or hide each row. setTitle and setDeleteListener use fields set in
 * onCreate, so they only work once the dialog has been created, for example after show. show then
 * pins the window to the bottom, sets its animation, and narrows it to the screen width minus a
 * margin on each side.
 */
package com.eltetec.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.app.R;

public class BottomPopDialog extends Dialog {

    /**
     * Bound in onCreate and null until then.
     */
    private TextView tvTitle, tvDelete;

    public BottomPopDialog(Context context) {
        super(context, R.style.BottomTransparent);
    }

    /**
     * An empty or null title hides the title row instead of showing blank text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bottom_pop);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    /**
     * Passing null hides the delete row. setItem2 writes to this same view, so the last call
     * decides its listener and visibility.
     */
    public void setDeleteListener(View.OnClickListener deleteClickListener) {
        if (deleteClickListener == null) {
            tvDelete.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(deleteClickListener);
        }

    }

    /**
     * Shows the first row with the given text, and the overload below also sets its color. The
     * listener is attached as given, with no dismiss added.
     */
    public void setItem1(String title, View.OnClickListener listener) {
        TextView tvItem1 = (TextView) findViewById(R.id.tv_item1);
        tvItem1.setText(title);
        tvItem1.setVisibility(View.VISIBLE);
        tvItem1.setOnClickListener(listener);
    }

    public void setItem1(String title, int color, View.OnClickListener listener) {
        TextView tvItem1 = (TextView) findViewById(R.id.tv_item1);
        tvItem1.setText(title);
        tvItem1.setTextColor(color);
        tvItem1.setVisibility(View.VISIBLE);
        tvItem1.setOnClickListener(listener);
    }

    /**
     * Fills the same tv_delete view that setDeleteListener controls, so it replaces that view's
     * listener.
     */
    public void setItem2(String title, int color, View.OnClickListener listener) {
        TextView tvItem2 = (TextView) findViewById(R.id.tv_delete);
        tvItem2.setText(title);
        tvItem2.setTextColor(color);
        tvItem2.setVisibility(View.VISIBLE);
        tvItem2.setOnClickListener(listener);
    }

    public void setItem2(String title, View.OnClickListener listener) {
        TextView tvItem2 = (TextView) findViewById(R.id.tv_delete);
        tvItem2.setText(title);
        tvItem2.setVisibility(View.VISIBLE);
        tvItem2.setOnClickListener(listener);
    }


    @Override
    public void show() {
        // The window settings come after super.show() so they apply to the window now showing.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        WindowManager manager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            // Without a window manager the default width is kept.
            return;
        }

        Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        // The width is the screen width less one size_10 margin per side. For example, a 1080px
        // screen with size_10 at 20px gives 1080 - 40 = 1040.
        lp.width = (int) (point.x - getContext().getResources().getDimension(R.dimen.size_10) * 2);
        getWindow().setAttributes(lp);
    }


}
