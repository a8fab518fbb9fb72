/*
 * Hosts the tree browser. onCreate inflates the layout and creates a DropTreeAdapter bound to this
 * dialog. It wires the adapter as both the list's row-click handler, which descends, and the back
 * image's click handler, which ascends. A chosen item reaches the OnTreeItemClick passed in, and
 * the adapter then dismisses this dialog.
 */
package com.eltetec.android.h5.view.droplist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.droplist.treelist.TreeModel;

public class DropTreeDialog extends Dialog {
	private Context context;
	private ListView listView;
	private String title;
	private TreeModel treeModel;
	private OnTreeItemClick onTreeItemClick;
	
	public DropTreeDialog(Context context,String title,TreeModel treeModel,OnTreeItemClick onTreeItemClick) {
		super(context, R.style.GXTransparent);
		this.context = context;
		this.onTreeItemClick = onTreeItemClick;
		this.treeModel = treeModel;
		this.title = title;
		setCanceledOnTouchOutside(true);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.downdown_tree_list, null);
		setContentView(mainLayout);
		
		listView = (ListView)findViewById(R.id.listView);
		DropTreeAdapter dropTreeAdapter = new DropTreeAdapter(context,treeModel,onTreeItemClick,this);
		listView.setAdapter(dropTreeAdapter);
		// The adapter has to be the row-click listener as well, or tapping a parent node would not
		// open its children.
		listView.setOnItemClickListener(dropTreeAdapter);
		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setOnClickListener(dropTreeAdapter);
		
		TextView tView = (TextView) findViewById(R.id.textView);
		// The title is set even when null or empty, unlike the optional title of the list dialog.
		tView.setText(title);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// Replaces the adapter as row-click listener, which removes descending into child nodes.
		// It works only after onCreate has assigned listView.
		listView.setOnItemClickListener(itemClickListener);
	}
	
}
