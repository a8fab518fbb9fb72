/*
 * Holds an in-memory tree node keyed by an id, with named attributes, a selectable flag, ordered
 * children and a link back to its parent. addChild is the only place the parent link is set, and
 * setChildren appends through it. Children added either way can therefore navigate upward.
 */
package com.eltetec.android.h5.view.droplist;

import com.eltetec.android.h5.view.droplist.treelist.TreeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebTreeItem implements TreeItem{
	private Map<String,Object> attributes = new HashMap<String, Object>();
	private List<TreeItem> children = new ArrayList<TreeItem>();
	private WebTreeItem parent;
	private String id;
	private boolean selectable = true;
	public WebTreeItem(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setChildren(List<WebTreeItem> children){
		for(WebTreeItem child : children){
			this.addChild(child);
		}
	}
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
	@Override
	public TreeItem getParent() {
		return parent;
	}

	@Override
	public TreeItem[] getChildren() {
		// Returns a new array on each call, so a caller holding it does not see children added
		// later.
		return children.toArray(new TreeItem[children.size()]);
	}

	@Override
	public boolean isLeaf() {
		return children.size() == 0;
	}

	@Override
	public boolean allowSelect() {
		return selectable;
	}

	@Override
	public Object getAttribute(String name) {
		// The id comes from the field, so setAttribute("id", ...) never changes what this returns.
		if("id".equals(name)){ 
			return id;
		}else return attributes.get(name);
	}
	public void addChild(WebTreeItem child){
		// Adding the same child twice lists it twice. Adding it to a second parent repoints its
		// parent link while it stays in the first parent's list.
		this.children.add(child);
		child.parent = this;
	}
	public void setAttribute(String name,Object value){
		this.attributes.put(name, value);
	}
	
}
