/*
 * Drives a tree browser that shows one level at a time, starting with the children of the model's
 * root. A row click on a non-leaf node descends into it, and the dialog's back image climbs to its
 * parent. Both moves replace children and refresh the list. Checking a row's radio button reports
 * that item through OnTreeItemClick and dismisses the owning dialog. The fields item, children and
 * isRoot together hold the navigation state and are updated together.
 */
package com.eltetec.android.h5.view.droplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.droplist.treelist.TreeItem;
import com.eltetec.android.h5.view.droplist.treelist.TreeModel;

public class DropTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,View.OnClickListener{
	private Context context;
	private TreeModel treeModel;
	private OnTreeItemClick onTreeItemClick;
	/**
	 * The node whose children are currently listed.
	 */
	private TreeItem item;
	/**
	 * While true, back clicks are ignored.
	 */
	private boolean isRoot = true;
	private TreeItem[] children;
	private DropTreeDialog dropTreeDialog;
	
	public DropTreeAdapter(Context context,TreeModel treeModel,OnTreeItemClick onTreeItemClick,DropTreeDialog dropTreeDialog) {
		this.context = context;
		this.treeModel = treeModel;
		this.onTreeItemClick = onTreeItemClick;
		this.item = treeModel.getRoot();
		this.dropTreeDialog = dropTreeDialog;
		this.children = item.getChildren();
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public int getCount() {
		return children.length;
	}

	@Override
	public Object getItem(int position) {
		return children[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		LayoutInflater inflater = (LayoutInflater) context
		   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so no radio state or
		// listener carries over between items.
		view = inflater.inflate(R.layout.default_tree_list_item, parent,false);
		updateView(view,children[position],position);
		return view;
	}
	public void updateView(View view ,final TreeItem item,int position) {
		TextView textView = (TextView) view.findViewById(R.id.textView);
		RadioButton radioButton = (RadioButton)view.findViewById(R.id.radioButton);
		// The radio button is unchecked before its listener is attached, so this reset cannot
		// report a selection.
		radioButton.setChecked(false);
		   
		if (item.allowSelect()) {
			radioButton.setEnabled(true);
		} else {
			radioButton.setEnabled(false);
		}
		// Relies on the item having a value attribute, since a missing one makes toString throw a
		// NullPointerException.
		textView.setText(item.getAttribute("value").toString());
		if (item.isLeaf()) {
			ImageView more = (ImageView)view.findViewById(R.id.more);
			more.setVisibility(View.GONE);
		} else {
			ImageView more = (ImageView)view.findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
		}
	    
		
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   
            @Override   
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {   
                if (isChecked) {   
                	// Refreshing re-inflates the rows, so no radio button stays checked, and then
                	// the selection is reported and the dialog closes.
                	DropTreeAdapter.this.notifyDataSetChanged();   
                	onTreeItemClick.onItemSelect(item);
                	closeDialog();
                }   
            }   
        }); 
	}	
	private void closeDialog() {
		// Dismissal is skipped when no dialog was supplied or it is already hidden.
		if (dropTreeDialog != null && dropTreeDialog.isShowing()) {
			dropTreeDialog.dismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TreeItem item = children[position];
		// descend into the clicked node when it has children
		if (!item.isLeaf()) {
			this.item = item;
			this.children = item.getChildren();
			this.isRoot = false;
			notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		// navigate back up one level
		if (this.isRoot) {
			return;
		}
		this.item = this.item.getParent();
		// Asks the model rather than assuming, so once the climb reaches the root, further back
		// clicks stop.
		this.isRoot = this.treeModel.isRoot(this.item);
		this.children = this.item.getChildren();
		notifyDataSetChanged();
	}
	
}
