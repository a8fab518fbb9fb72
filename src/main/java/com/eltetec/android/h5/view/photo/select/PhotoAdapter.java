/*
 * Binds each image path to a grid cell that shows a thumbnail and a check mark, and adds or
 * removes that path in a selection list the owner also reads when the thumbnail is tapped. The
 * constructor decodes three bitmaps once, and every cell this adapter binds reuses them. convert
 * resets the cell's views, loads the image, attaches the toggle listener and then reapplies the
 * selected look if the path is already chosen. Each successful toggle calls onSelect so the owner
 * can refresh its counters.
 */
package com.eltetec.android.h5.view.photo.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltetec.android.R;

import java.util.List;

public class PhotoAdapter extends CommonAdapter<String> {
    private OnImageSelected onImageSelected;
    /**
     * The constructor stores the caller's list itself, so adds and removes made here are visible
     * to the owner without any copying step.
     */
    private List<String> mSelectedImage;
    private int maxCount;
    private Bitmap defaultBitmap = null;
    private Bitmap unselectedBitmap = null;
    private Bitmap selectedBitmap = null;

    public PhotoAdapter(Context context, List<String> mDatas, int itemLayoutId, List<String> mSelectedImage, int maxCount, OnImageSelected onImageSelected) {
        super(context, mDatas, itemLayoutId);
        this.mSelectedImage = mSelectedImage;
        this.maxCount = maxCount;
        this.onImageSelected = onImageSelected;

        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pictures_no);
        unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_unselected);
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_box_on);
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // Both images are reset and the tint is cleared before the image loads, so views bound
        // earlier show no stale picture, check mark or dark overlay.
        helper.setImageBitmap(R.id.id_item_image, defaultBitmap);
        helper.setImageBitmap(R.id.id_item_select, unselectedBitmap);
        helper.setImageByUrl(R.id.id_item_image, item);

        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);
        mImageView.setColorFilter(null);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelect.setImageBitmap(unselectedBitmap);
                    mImageView.setColorFilter(null);
                } else {
                    // The limit applies only when adding. With maxCount 9 and 9 already chosen,
                    // tapping a tenth image shows the toast and returns before onSelect, so
                    // nothing changes.
                    if (mSelectedImage.size() >= maxCount) {
                        Toast.makeText(mContext, "最多添加" + maxCount + "张图片", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mSelectedImage.add(item);
                    mSelect.setImageBitmap(selectedBitmap);
                    // A semi-transparent black tint darkens a selected thumbnail so it stands
                    // apart from unselected ones.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }

                onImageSelected.onSelect();
            }
        });

        // This runs after the reset above, so a path chosen earlier, for example in another
        // folder, is drawn as selected whenever the cell is bound again.
        if (mSelectedImage.contains(item)) {
            mSelect.setImageBitmap(selectedBitmap);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    public interface OnImageSelected {
        void onSelect();
    }
}
