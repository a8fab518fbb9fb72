/*
 * Dialog that lists Sign records by their sign-in time. The caller constructs it with an item
 * click listener, calls setAdapter to fill the list and set the heading, then calls showD to
 * display it.
 */
package com.eltetec.app.functions.trace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.model.Sign;
import com.eltetec.app.utils.sys.ScreenUtil;

import java.util.ArrayList;

public class SignDialog extends Dialog {

	private Activity activity;
	private AdapterView.OnItemClickListener onItemClickListener;

	public SignDialog(Activity activity, int theme,
			AdapterView.OnItemClickListener listener) {
		super(activity, theme);
		this.activity = activity;
		onItemClickListener = listener;
		// The content view is set in the constructor, so setAdapter and setTitle can find their
		// views before show is called.
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		setCancelable(true);
		show();
		// 获取Dialog的window对象
		activity.getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is applied after show, at 82 % of the display; for example, 1080 px gives 885
		// px (885.6 truncated).
		lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.82);// 设置宽度
		getWindow().setAttributes(lp);

		// 返回键关闭dialog
		setOnKeyListener((dialogInterface, keyCode, event) -> {
			// The back key dismisses the dialog; other keys pass through unhandled.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			} else
				return false;
		});
	}

	public void setAdapter(ArrayList<Sign> arrayList) {
		ListView listView = (ListView)findViewById(R.id.listView);
		Adapter adapter = new Adapter(activity, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setTitle("签到");
	}

	/**
	 * Writes into the layout's dialog_title TextView, not the window title.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.dialog_title))
				.setText(title);
	}

	class Adapter extends BaseAdapter {
		private ArrayList<Sign> mData;

		private LayoutInflater inflater;

		public Adapter(Context context, ArrayList<Sign> data) {
			mData = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Sign getItem(final int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(final int id) {
			// Each item's id is simply its position.
			return id;
		}

		@Override
		public View getView(final int position, final View view,
                            final ViewGroup parent) {
			ViewHold holder;

			View v = view;
			// Reuses a recycled row and its ViewHold from the tag; a new row is inflated only when
			// none is offered.
			if (v == null) {
				holder = new ViewHold();

				v = inflater.inflate(R.layout.stop_segment_adapter_item, null);

				holder.title = v.findViewById(R.id.title);
				v.setTag(holder);
			} else{
				holder = (ViewHold) v.getTag();
			}

			try {

				Sign item = mData.get(position);
				if (item != null) {
					holder.title.setText("签到时间:" + item.getTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	static class ViewHold {
		TextView title;
	}
}
