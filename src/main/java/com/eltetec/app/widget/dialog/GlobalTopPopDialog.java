/*
 * Top-right pop-up menu whose entries are GxPageMgr's TOP_RIGHT_MENU items. onCreate inflates the
 * layout and builds one row per item with its icon and name, puts a divider between rows, and
 * records each row's TextView in popItems. A tap looks the item up by the clicked view, asks
 * GxPageMgr to open that page for the activity, then dismisses. show anchors the window to the top
 * end corner.
 */
package com.eltetec.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.constants.GxPageItemLocation;
import com.eltetec.app.ui.page.GxPageMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalTopPopDialog extends Dialog {

    /**
     * Keyed by the row's TextView, the view that carries the click listener, so onItemClick can
     * find the item from the click argument.
     */
    private Map<View, AppUIItem> popItems = new HashMap<View, AppUIItem>();
    private Activity activity;

    public GlobalTopPopDialog(Activity context) {
        super(context, R.style.BottomTransparent);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_global_menu);
        initPopMenuItems();
    }

    private void initPopMenuItems() {
        GxPageMgr gxPageMgr = GxPageMgr.getGxPageMgrInstance();
        // The list is read when the dialog is created, not on each show.
        List<AppUIItem> items = gxPageMgr.getItems(GxPageItemLocation.TOP_RIGHT_MENU);

        LinearLayout itemGroup = (LinearLayout) findViewById(R.id.item_group);
        for (int i = 0; i < items.size(); i++) {
            // Dividers go only between rows, so n items give n - 1 dividers.
            if (i > 0) {
                View divide = View.inflate(getContext(), R.layout.item_divide, null);
                itemGroup.addView(divide);
            }
            AppUIItem item = items.get(i);
            View view = View.inflate(getContext(), R.layout.item_global_menu, null);
            TextView tvPopItem = (TextView) view.findViewById(R.id.tv_pop_item);
            tvPopItem.setOnClickListener(view1 -> onItemClick(view1));
            popItems.put(tvPopItem, item);
            tvPopItem.setText(item.getName());
            Bitmap bitmap = gxPageMgr.getIcon(item.getIcon());
            BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            // setCompoundDrawables draws with the drawable's bounds, so they must be set first or
            // the icon has zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tvPopItem.setCompoundDrawables(drawable, null, null, null);

            // A lone item gets the single-item background. Otherwise the first row gets the top
            // background, the last gets the bottom one, and middle rows keep the layout's own.
            // With three items: index 0 top, 1 unchanged, 2 bottom.
            if (items.size() == 1) {
                tvPopItem.setBackgroundResource(R.drawable.global_top_menu_clickable_bg_one);
            } else {
                if (i == 0) {
                    tvPopItem.setBackgroundResource(R.drawable.global_top_menu_clickable_bg_top);
                }
                if (i == items.size() - 1) {
                    tvPopItem.setBackgroundResource(R.drawable.global_top_menu_clickable_bg_bottom);
                }
            }

            // The whole inflated row is added, not just its TextView.
            itemGroup.addView(view);
        }

    }

    private void onItemClick(View v) {
        AppUIItem appUIItem = popItems.get(v);
        GxPageMgr.getGxPageMgrInstance().openPage(activity, appUIItem);
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Gravity is set after super.show() when a window exists; a null window keeps the
            // default placement.
            window.setGravity(Gravity.END | Gravity.TOP);
        }
    }
}
