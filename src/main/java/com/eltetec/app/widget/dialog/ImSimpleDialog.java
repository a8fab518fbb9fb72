/*
 * List-style dialog that builds its rows in code. A constructor inflates the layout and either
 * hides the title area or sets the given title. createItem or createItems then append one
 * clickable TextView per item to the lin container, and each row after the first gets a 1px
 * divider, tracked through itemCount. Tapping a row dismisses the dialog and then calls that
 * item's listener with the row view. createView is empty, since the constructors and item methods
 * do all the layout work.
 */
package com.eltetec.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.widget.BaseDialog;

import java.util.List;

/**
 * 简单弹出框
 */
public class ImSimpleDialog extends BaseDialog {

    /**
     * 展示内容
     *
     */
    public static class Item {
        /**
         * 操作文字描述
         */
        private String text;
        /**
         * 点击响应
         */
        private View.OnClickListener onClickListener;

        /**
         * Holds the text and listener; createItem ignores items whose listener is null.
         */
        public Item(String text, View.OnClickListener onClickListener) {
            super();
            this.text = text;
            this.onClickListener = onClickListener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

    }

    /**
     * The untitled form hides both the title and the view_lin view.
     */
    public ImSimpleDialog(Activity context) {
        super(context);
        this.context = context;
        setContentView(R.layout.im_simple_dialog);
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        findViewById(R.id.view_lin).setVisibility(View.GONE);
        rootLin = (LinearLayout) findViewById(R.id.lin);
        this.titleIsEmpty = true;
    }

    public ImSimpleDialog(Activity context, String title) {
        super(context);
        this.context = context;
        setContentView(R.layout.im_simple_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        rootLin = (LinearLayout) findViewById(R.id.lin);
        this.titleIsEmpty = false;
    }

    /**
     * Counts only rows actually added; addLine reads it to decide whether a divider is needed.
     */
    private int itemCount = 0;

    private Context context;
    private LinearLayout rootLin;
    /**
     * Field initializers run before the constructor body, so the value each constructor assigns is
     * the one that stays.
     */
    private boolean titleIsEmpty = false;

    @Override
    protected void createView() {
    }

    public void createItem(final Item item) {
        // A null item or missing listener adds nothing, not even a divider, and leaves itemCount
        // unchanged.
        if (item == null || item.getOnClickListener() == null) {
            return;
        }
        addLine();
        final TextView textView = new TextView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Minimum height is 48dp converted to pixels for this context. The padding below is 18dp
        // on the left and 8dp on the right.
        textView.setMinHeight(BitmapUtil.dip2px(context, 48f));
        textView.setLayoutParams(p);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16f);
        textView.setText(item.getText());
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.btn_click_view);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(BitmapUtil.dip2px(context, 18f), 0, BitmapUtil.dip2px(context, 8f), 0);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the item's listener runs, and the listener
                // receives the row TextView, not the Item.
                dismissD();
                item.getOnClickListener().onClick(textView);
            }
        });
        rootLin.addView(textView);
        // Incremented only after the row is added, so the next call draws a divider first.
        itemCount++;
    }

    private void addLine() {
        // The first row gets no divider. With three items the container gets row, line, row, line,
        // row.
        if (itemCount > 0) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // A height of 1 is raw pixels, not dp.
            p.height = 1;
            p.setMargins(0, 0, 0, 0);
            tv.setLayoutParams(p);
            tv.setBackgroundColor(ContextCompat.getColor(context, R.color.line_bg));
            rootLin.addView(tv);
        }
    }

    /**
     * Returns this for chaining. A null list adds nothing, and createItem skips null elements.
     */
    public ImSimpleDialog createItems(List<Item> itemList) {
        if (itemList == null) {
            return this;
        }
        for (Item item : itemList) {
            createItem(item);
        }
        return this;
    }

}
