/*
 * Shows a directory listing as rows: folders get a folder bitmap and no detail line, files get an
 * icon, a check mark, modification time, date and size. The activity swaps lists in through update
 * and marks the chosen row through setSelectIndex, which getView compares against each position.
 * Image files also load a thumbnail through BitmapCache, and the callback applies it only if the
 * icon still carries that file's path as its tag.
 */
package com.eltetec.android.h5.view.filelist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.utils.BitmapCache;
import com.eltetec.android.utils.GXDateUtil;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private BitmapCache bitmapCache;
	private Activity activity;
	private List<FileInfo> mData;
	private LayoutInflater layoutInflater;
	private Bitmap defaultFlodBitmap;
	/**
	 * -1 means no row is highlighted; real positions start at 0.
	 */
	private int selectIndex = -1;

	public FileListAdapter(Activity activity, List<FileInfo> mData) {
		this.activity = activity;
		this.mData = mData;
		layoutInflater = LayoutInflater.from(activity);
		bitmapCache = new BitmapCache(activity);
		defaultFlodBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.filelist_flod);
	}

	public void update(List<FileInfo> fileInfos) {
		mData = fileInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public FileInfo getItem(int position) {
		// Requires a list to have been set and a position below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Toggles: passing the current index clears it, any other replaces it. Example: with 3 set,
	 * setSelectIndex(3) gives -1, then setSelectIndex(5) gives 5.
	 */
	public void setSelectIndex(int i) {
		if (selectIndex == i) {
			selectIndex = -1;
		} else {
			selectIndex = i;
		}
	}

	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHold {
		TextView txtFileName;
		TextView txtFileSize;
		TextView tvFileDate;
		ImageView imageViewIcon;
		ImageView imageViewCheck;
		TextView txtTime;
		View bottomRel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_filelist_adapter_item, parent, false);
			viewHold.txtFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			viewHold.txtFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
			viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
			viewHold.imageViewCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			viewHold.txtTime = (TextView) convertView.findViewById(R.id.tv_file_time);
			viewHold.bottomRel = convertView.findViewById(R.id.ll_file_detail);
			viewHold.tvFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// Any exception while binding is printed and the row is returned as bound so far, so one
		// bad entry does not break the list.
		try {
			final FileInfo item = mData.get(position);
			if (item == null || item.getFile() == null) {
				return convertView;
			}
			File file = item.getFile();

			viewHold.txtFileName.setText(file.getName());

			// Each branch sets every icon property the other one changes (bitmap, background,
			// padding, visibility), since a recycled row may previously have shown the other kind.
			if (file.isDirectory()) {
				viewHold.imageViewCheck.setVisibility(View.GONE);
				viewHold.bottomRel.setVisibility(View.GONE);
				viewHold.imageViewIcon.setImageBitmap(defaultFlodBitmap);
				viewHold.imageViewIcon.setBackground(null);
				viewHold.imageViewIcon.setPadding(0, 0, 0, 0);
			} else {
				// Converts 7 dp to pixels with truncation: density 2.0 gives 14, density 1.5 gives
				// 10 (from 10.5).
				int padding = (int) (7.0f * activity.getResources().getDisplayMetrics().density);
				viewHold.imageViewIcon.setPadding(padding, padding, padding, padding);
				viewHold.imageViewIcon.setImageResource(R.drawable.icon_file);
				viewHold.imageViewIcon.setBackgroundResource(R.drawable.circle_app_color);
				viewHold.imageViewCheck.setVisibility(View.VISIBLE);
				viewHold.bottomRel.setVisibility(View.VISIBLE);

				if (position == selectIndex) {
					viewHold.imageViewCheck.setBackgroundResource(R.drawable.circle_app_color);
				} else {
					viewHold.imageViewCheck.setBackgroundResource(R.drawable.circle_uncheck);
				}
				viewHold.txtTime.setText(GXDateUtil.dateToString(new Date(file.lastModified()), "HH:mm"));
				viewHold.tvFileDate.setText(GXDateUtil.dateToString(new Date(file.lastModified()), "yyyy/MM/dd"));
				viewHold.txtFileSize.setText(FileUtils.FormetFileSize(file.length()));
				String mimeType = FileUtils.getMimeType(file);
				// The path tag is set before loading so the callback can tell if this view was
				// reused for another row meanwhile; the padding set above is dropped for the
				// thumbnail.
				if (mimeType.startsWith("image/")) {
					viewHold.imageViewIcon.setTag(file.getAbsolutePath());
					viewHold.imageViewIcon.setPadding(0, 0, 0, 0);
					bitmapCache.displayBmp(viewHold.imageViewIcon, file.getAbsolutePath(), 16 * 1024, true, callback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	// 只在视图仍对应同一路径时才显示加载完成的图片
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(View imageView, Bitmap bitmap, String sourcePath) {
			// The image is applied on the UI thread, and only when the view's tag still equals the
			// loaded path, so a late result never lands on a reused row.
			activity.runOnUiThread(() -> {
				if (imageView instanceof ImageView && bitmap != null && !TextUtils.isEmpty(sourcePath)
						&& sourcePath.equals(imageView.getTag())) {
					((ImageView) imageView).setImageBitmap(bitmap);
				}
			});
		}
	};

}
