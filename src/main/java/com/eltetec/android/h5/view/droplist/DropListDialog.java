/*
 * Shows a list of DropItem values in a dialog that closes on an outside touch, with an optional
 * title and one row per item. Items that cannot be selected get a disabled label. The constructor
 * only stores its arguments, and onCreate inflates the layout, finds the list and binds the
 * adapter. setOnItemClickListener must therefore run after the dialog has been created, because
 * listView is assigned only in onCreate.
 */
package com.eltetec.android.h5.view.droplist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.adapter.GXAbstractAdapter;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

import java.util.List;

public class DropListDialog extends Dialog {
	private Context context;
	private List<DropItem> dropItems;
	private ListView listView;
	private String title;
	
	public DropListDialog(Context context,String title, List<DropItem> dropItems) {
		super(context, R.style.GXTransparent);
		this.context = context;
		this.title = title;
		this.dropItems = dropItems;
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.downdown_list, null);
		setContentView(mainLayout);
		
		listView = (ListView)findViewById(R.id.listView);
		// A null or empty title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(title)) {
			TextView tView = (TextView) findViewById(R.id.dialog_title);
			tView.setText(title);
		}
		listView.setAdapter(new DropListDialogAdapter(context,dropItems));
		
	}

	/**
	 * Uses listView directly, so calling this before onCreate runs throws a NullPointerException.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		listView.setOnItemClickListener(itemClickListener);
	}
	public class DropListDialogAdapter extends GXAbstractAdapter<DropItem> {

		public DropListDialogAdapter(Context context, List<DropItem> mDatas) {
			// Each item is bound into a default_list_item row through convert.
			super(context, mDatas, R.layout.default_list_item);
		}

		@Override
		public void convert(GXBaseViewHolder helper, DropItem item, int position) {
			helper.setText(R.id.textView, item.getValue());
			View view = helper.getView(R.id.textView);
			// Only the label's enabled state changes here, which marks an item that cannot be
			// selected.
			view.setEnabled(item.isSelectable());
		}

	}
}
