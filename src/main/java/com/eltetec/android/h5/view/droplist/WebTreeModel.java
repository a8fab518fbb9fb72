/*
 * Builds a tree model from nested JSON. parse puts the items of the top-level array under a
 * synthetic root with id "-1" and an empty value. Each item's optional "children" array is parsed
 * recursively by parseArray and parseItem. parseItem returns null for an object without an id, so
 * that object and its subtree are dropped. The value defaults to the id, and selectable defaults
 * to true.
 */
package com.eltetec.android.h5.view.droplist;

import com.eltetec.android.h5.view.droplist.treelist.AbstractTreeModel;
import com.eltetec.android.h5.view.droplist.treelist.TreeItem;
import com.eltetec.base.utils.InvokeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTreeModel extends AbstractTreeModel {
	public static WebTreeModel parse(JSONArray array){
		List<WebTreeItem> items = parseArray(array);
		WebTreeItem root = new WebTreeItem("-1");
		root.setAttribute("value", "");
		root.setChildren(items);
    	return new WebTreeModel(root);
    }
	private static List<WebTreeItem> parseArray(JSONArray array){
		List<WebTreeItem> list = new ArrayList<WebTreeItem>(); 
		for(int i=0;i<array.length();i++){
    		try {
				Object obj = array.get(i);
				// Array elements that are not JSON objects are skipped.
				if(obj instanceof JSONObject){
					JSONObject json = (JSONObject) obj;
					WebTreeItem item = parseItem(json);
					if(item != null)
						list.add(item);
				}
    		} catch (JSONException e) {
    			// An element that fails to read is skipped, and the remaining ones are still
    			// parsed.
    			continue;
    		}
    	}
		return list;
	}
	private static WebTreeItem parseItem(JSONObject json){
		String id = InvokeUtil.getString(json, "id",null);
    	String value = InvokeUtil.getString(json, "value",id);
    	if(id==null)return null;
    	WebTreeItem item = new WebTreeItem(id);
    	boolean selectable = InvokeUtil.getBoolean(json, "selectable",true);
    	item.setAttribute("value", value);
    	item.setSelectable(selectable);
    	
    	JSONArray childrenArray = InvokeUtil.getJSONArray(json, "children");
    	// A null result means the item has no children, so it stays a leaf.
    	if(childrenArray!=null){
    		List<WebTreeItem> children = parseArray(childrenArray);
    		item.setChildren(children);
    	}
		return item;
	}
	
	private WebTreeItem root;
	public WebTreeModel(WebTreeItem root){
		this.root = root;
	}

	@Override
	public TreeItem getRoot() {
		return root;
	}
	
	@Override
	public boolean isRoot(TreeItem item) {
		// Compares the id references with == rather than equals, so only an item holding the same
		// String instance as the root's id counts as the root. The root node itself always passes.
		return ((WebTreeItem)item).getId() == root.getId();
	}

}
