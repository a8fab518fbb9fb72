/*
 * Shows a grid of image-and-label items in a transparent dialog, optionally under a title, sized
 * to a fraction of the screen. createItems binds a list of Item objects to the grid through the
 * inner adapter. A click on a cell dismisses the dialog before it calls that item's own listener.
 * showDCancelable or showN then shows the dialog, resizes its window and makes the back key
 * dismiss it. Each item takes its picture from a resource id, a bitmap or a default drawable, in
 * that order.
 */
package com.eltetec.android.h5.view.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.adapter.GXAbstractAdapter;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

import java.util.List;

/**
 * 创建后列表中 子item点击 先dismiss，然后执行点击事件
 */
public class ImageTextBaseDialog extends Dialog {
    /**
     * The activity passed to the constructor; it supplies the window manager for sizing and the
     * context for the grid adapter.
     */
    private Context context;

    private GXGridView gridView;
    private ViewPager viewPager;
    private LinearLayout layout_point;
    private TextView titleTv;
    private int numColumns;

    public ImageTextBaseDialog(Activity context) {
        super(context, R.style.GXTransparent);
        this.context = context;
        this.setContentView(R.layout.img_text_base_dialog_view);
        gridView = (GXGridView) this.findViewById(R.id.send_gridView);
    }

    public ImageTextBaseDialog(Activity context, int numColumns) {
        super(context, R.style.GXTransparent);
        this.context = context;
        this.setContentView(R.layout.img_text_base_dialog_view);
        gridView = (GXGridView) this.findViewById(R.id.send_gridView);
        gridView.setNumColumns(numColumns);
    }

    /**
     * Uses the layout variant that has a title view; an empty or null title sets that view to GONE
     * so it takes no space.
     */
    public ImageTextBaseDialog(Activity context, String title, int numColumns) {
        super(context, R.style.GXTransparent);
        this.context = context;
        this.setContentView(R.layout.img_text_base_dialog_title_view);
        gridView = (GXGridView) this.findViewById(R.id.send_gridView);
        gridView.setNumColumns(numColumns);

        titleTv = (TextView) findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at 90% of the display width; the height factor of 0 leaves the window height as the
     * layout set it.
     */
    public void showN() {
        showDCancelable(0.9, 0.0);
    }

    /**
     * Each factor scales the matching display dimension and applies only when positive: flW 0.9 on
     * a 1080-pixel-wide display sets the width to 972. The window attributes change after show(),
     * and each call installs the key listener again.
     */
    public void showDCancelable(double flW, double flH) {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.show();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (flW > 0) {
            lp.width = (int) (display.getWidth() * flW);
        }
        if (flH > 0) {
            lp.height = (int) (display.getHeight() * flH);
        }
        this.getWindow().setAttributes(lp);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed after dismissing. Other keys
                // return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Dismisses only while showing; the item click handler calls it before it runs the item's
     * listener.
     */
    private void dismissD() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    private void Init_View() {
        viewPager = (ViewPager) findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
    }

    /**
     * A null list leaves the grid as it was; in both cases the dialog is returned, so the call can
     * be chained before showing.
     */
    public ImageTextBaseDialog createItems(List<Item> list) {
        if (list == null) {
            return this;
        }
        gridView.setAdapter(new SendItemGridAdapter(context, list));
        return this;
    }

    /**
     * Binds each Item to a cell of the item layout; the cell's click handler calls the enclosing
     * dialog's dismissD.
     */
    public class SendItemGridAdapter extends GXAbstractAdapter<Item> {
        private Context context;

        public SendItemGridAdapter(Context context, List<Item> mDatas) {
            super(context, mDatas, R.layout.img_text_base_dialog_view_item);
            this.context = context;
        }

        @Override
        public void convert(final GXBaseViewHolder holder, final Item item, int position) {
            holder.setText(R.id.name, item.getName());
            // A positive resource id wins over a bitmap, and with neither the cell uses the
            // default drawable. An Item built with a bitmap keeps imgResId 0, so its bitmap is
            // shown.
            if (item.getImgResId() > 0) {
                holder.setImageResource(R.id.image, item.getImgResId());
            } else {
                if (item.getBitmap() != null) {
                    holder.setImageBitmap(R.id.image, item.getBitmap());
                } else {
                    holder.setImageResource(R.id.image, R.drawable.index_more);
                }
            }
            holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissD();
                    item.getOnClickListener().onClick(holder.getView(R.id.root_view));
                }
            });
        }
    }

    /**
     * One grid entry: a label, a picture source and the click action run after the dialog closes.
     */
    public static class Item {
        /**
         * The defaults are empty text and resource id 0, and convert treats 0 as no resource.
         */
        private String name = "";
        private int imgResId = 0;
        private Bitmap bitmap;
        private View.OnClickListener onClickListener;
        private int number;// 角标提示数量

        public Item(String name, int imgResId, View.OnClickListener l) {
            this.name = name;
            this.imgResId = imgResId;
            onClickListener = l;
        }

        public Item(String name, Bitmap bitmap, View.OnClickListener l) {
            this.name = name;
            this.bitmap = bitmap;
            onClickListener = l;
        }

        public Item(String name, int imgResId, View.OnClickListener l, int number) {
            this.imgResId = imgResId;
            this.name = name;
            onClickListener = l;
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImgResId() {
            return imgResId;
        }

        public void setImgResId(int imgResId) {
            this.imgResId = imgResId;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
