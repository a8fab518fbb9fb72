/*
 * Small dialog menu pinned to the top end corner of the window, with two icon-and-text rows. The
 * layout is set in onCreate, and setItem1 and setItem2 look up their row and fill it. show
 * re-applies the top-end gravity each time the dialog is displayed. A row click always dismisses
 * the dialog before passing the click on.
 */
package com.eltetec.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltetec.app.R;

/**
 * Top-right menu with two rows, each an icon and a text. Its views are looked up in onCreate,
 * which runs on the first show(), so call the setters only after that.
 */
public class TopPopDialog extends Dialog {

    public TopPopDialog(Context context) {
        super(context, R.style.BottomTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_top_menu);
    }

    public void setItem1(int icon, String title, View.OnClickListener listener) {
        setItem((TextView) findViewById(R.id.tv_pop_item1), icon, title, listener);
    }

    public void setItem2(int icon, String title, View.OnClickListener listener) {
        setItem((TextView) findViewById(R.id.tv_pop_item2), icon, title, listener);
    }

    /**
     * A click closes the menu before the row's own listener runs.
     */
    private void setItem(TextView tvItem, int icon, String title, View.OnClickListener listener) {
        tvItem.setText(title);
        // icon must be a valid drawable resource id; ContextCompat.getDrawable throws
        // Resources.NotFoundException otherwise.
        Drawable drawable = ContextCompat.getDrawable(getContext(), icon);
        // setCompoundDrawables draws with the bounds already set, so they are set here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The first argument of setCompoundDrawables is the left slot, so the icon sits left of
        // the title.
        tvItem.setCompoundDrawables(drawable, null, null, null);
        tvItem.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Gravity.END follows the layout direction, so the menu sits top-right in
            // left-to-right layouts and top-left in right-to-left ones.
            window.setGravity(Gravity.END | Gravity.TOP);
        }
    }
}
