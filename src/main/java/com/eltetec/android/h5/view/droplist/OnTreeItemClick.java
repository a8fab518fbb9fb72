/*
 * Receives the tree item whose radio button was checked in the tree dialog.
 */
package com.eltetec.android.h5.view.droplist;

import com.eltetec.android.h5.view.droplist.treelist.TreeItem;

public interface OnTreeItemClick {
	public void onItemSelect(TreeItem item);
}
