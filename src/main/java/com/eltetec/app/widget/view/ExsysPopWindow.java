/*
 * Builds a vertical drop-down menu of text rows, each with an optional icon, and shows it below an
 * anchor view. The constructor builds the whole view tree once: an outer wrapper, an inner panel
 * coloured from a string resource, and one row per PopItem with separators between rows. show
 * wraps that tree in a fresh PopupWindow and stores it in popupWindow. Each row's click listener
 * reads that field when tapped, closes the window, and then runs the item's own listener.
 */
package com.eltetec.app.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.utils.PxUtil;

public class ExsysPopWindow {
    private Context context;
    private LinearLayout view;
    private PopupWindow popupWindow;

    /**
     * A separator follows every row whose PopItem is not the same instance as the last element, so
     * [a, b, c] gives a, line, b, line, c; an empty array adds no rows, and the loop never reads
     * items[-1].
     */
    public ExsysPopWindow(final Context context, PopItem[] items) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        //create inner lin,set background color
        LinearLayout lin = new LinearLayout(context);
        lin.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 7dp right margin leaves a gap between the coloured panel and the wrapper's right
        // edge.
        lp.setMargins(0, 0, PxUtil.dip2px(context, 7), 0);
        lin.setLayoutParams(lp);
        // Color.parseColor throws IllegalArgumentException if the resource string is not a colour
        // format it accepts.
        lin.setBackgroundColor(Color.parseColor(context.getResources().getString(R.string.exsys_popwind_color)));
        view.addView(lin);
        //add itemViews
        for (PopItem popItem : items) {
            createItemView(lin, popItem, popItem != items[items.length - 1]);
        }
    }

    /**
     * Builds a new window on every call and replaces the field; an earlier window is not dismissed
     * here. The background drawable is what lets outside touches close the window on older
     * platform versions.
     */
    public void createPopupWindow() {
        PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow = popupWindow;
    }

    /**
     * Each row is horizontal with a minimum size of 50dp by 170dp; an icon appears only when imgId
     * is positive, so the two-argument PopItem constructor (imgId 0) gives a text-only row.
     */
    private void createItemView(LinearLayout lin, final PopItem popItem,boolean needLine) {
        //itemView
        final LinearLayout itemLin = new LinearLayout(context);
        itemLin.setMinimumHeight(PxUtil.dip2px(context, 50));
        itemLin.setMinimumWidth(PxUtil.dip2px(context, 170));
        itemLin.setOrientation(LinearLayout.HORIZONTAL);
        //Image
        if (popItem.getImgId() > 0) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The icon has a fixed 30dp square size with a 25dp left margin, whatever the
            // drawable's own size is.
            params.height = PxUtil.dip2px(context, 30);
            params.width = PxUtil.dip2px(context, 30);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(PxUtil.dip2px(context, 25), 0, 0, 0);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(popItem.getImgId());
            imageView.setClickable(false);
            itemLin.addView(imageView);
        }
        //value
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.height = LayoutParams.WRAP_CONTENT;
        p.width = LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER_VERTICAL;
        p.setMargins(PxUtil.dip2px(context, 15), 0, PxUtil.dip2px(context, 8), 0);
        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        // setTextSize with one argument uses scaled pixels.
        textView.setTextSize(17);
        textView.setText(popItem.getValue());
        // Icon and text are not clickable, so taps reach the row, and the row's pressed background
        // and listener apply.
        textView.setClickable(false);
        itemLin.addView(textView);
        //click
        itemLin.setClickable(true);
        //press color
        itemLin.setBackgroundResource(R.drawable.exsys_popwind_press);
        itemLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so this closes whichever window show created
                // last; it is null before the first show.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (popItem.getOnClickListener() != null) {
                    // The item's listener receives the row view, not the TextView.
                    popItem.getOnClickListener().onClick(itemLin);
                }

            }
        });

        lin.addView(itemLin);
        if (needLine) {
            lin.addView(createLine());
        }
    }

    /**
     * The separator is 2 raw pixels high (not converted from dp), full width minus 10dp on each
     * side, and white.
     */
    private View createLine(){
        TextView view=new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.width=LayoutParams.MATCH_PARENT;
        params.height=2;
        params.setMargins(PxUtil.dip2px(context,10),0,PxUtil.dip2px(context,10),0);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Only show displays the window, and every call builds a new one around the same view tree,
     * anchored below v with no offset.
     */
    public void show(View v) {
        createPopupWindow();
        if (popupWindow != null) {
            popupWindow.showAsDropDown(v);
        }
    }


    /**
     * A single menu entry; an imgId of 0 or less means no icon, and a null listener means a tap
     * only closes the window.
     */
    public static class PopItem {
        /**
         * 图标资源ID
         */
        private int imgId;
        /**
         * 内容
         */
        private String value;
        /**
         * 点击事件
         */
        private View.OnClickListener onClickListener;

        public PopItem(){}

        public PopItem(String value,View.OnClickListener onClickListener){
            this.value=value;
            this.onClickListener=onClickListener;
        }

        public PopItem(int imgId, String value, View.OnClickListener onClickListener) {
            this.imgId = imgId;
            this.value = value;
            this.onClickListener = onClickListener;
        }

        public int getImgId() {
            return imgId;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


    }
}
