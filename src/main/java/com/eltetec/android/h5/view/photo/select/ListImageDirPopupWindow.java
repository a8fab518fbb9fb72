/*
 * Built around a supplied content view that must contain id_list_dir; DirAdapter fills that list
 * from the given folders. setSelectFloder moves the check mark, and a tap hands the tapped folder
 * to the OnImageDirSelected callback. The popup does not dismiss itself on a tap.
 */
package com.eltetec.android.h5.view.photo.select;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltetec.android.R;

import java.util.List;

/**
 * 图片文件夹列表弹窗：每行显示封面、名称和图片数，当前文件夹打勾，点选后回调 OnImageDirSelected
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private final ListView mListDir;
    private final DirAdapter mAdapter;
    private ImageFloder selectFloder;
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
        // The last argument makes the popup focusable.
        super(convertView, width, height, true);
        // Outside touches are enabled together with a background drawable, so a touch outside the
        // popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);

        mListDir = (ListView) convertView.findViewById(R.id.id_list_dir);
        mAdapter = new DirAdapter(convertView.getContext(), datas);
        mListDir.setAdapter(mAdapter);
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no callback set, taps do nothing.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(mAdapter.getItem(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    /**
     * 标记当前显示的文件夹
     */
    public void setSelectFloder(ImageFloder floder) {
        this.selectFloder = floder;
        // Redraws the rows so that convert evaluates the check mark again.
        mAdapter.notifyDataSetChanged();
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private class DirAdapter extends CommonAdapter<ImageFloder> {

        DirAdapter(Context context, List<ImageFloder> datas) {
            super(context, datas, R.layout.list_dir_item);
        }

        @Override
        public void convert(ViewHolder helper, ImageFloder item) {
            helper.setText(R.id.id_dir_item_name, item.getName());
            // For example, a count of 12 shows as "12张".
            helper.setText(R.id.id_dir_item_count, item.getCount() + "张");
            helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
            // Compared by identity, so only the same ImageFloder instance passed to
            // setSelectFloder gets the check mark, not an equal one.
            helper.getView(R.id.id_dir_choose).setVisibility(item == selectFloder ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
