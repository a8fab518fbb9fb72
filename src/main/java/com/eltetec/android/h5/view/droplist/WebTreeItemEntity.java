/*
 * Holds one flat id/parentId/value row, used to build a tree from a JSON array of such rows.
 * fornJsonArr keeps only objects that carry all three keys. toWebTreeModel links rows by matching
 * each parentId to an id and hangs the rows whose parentId is "-1" under a synthetic root.
 */
package com.eltetec.android.h5.view.droplist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTreeItemEntity {
	private String id;
	private String parentId;
	private String value;
	
	public WebTreeItemEntity(String id, String parentId, String value) {
		super();
		this.id = id;
		this.parentId = parentId;
		this.value = value;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	public static List<WebTreeItemEntity> fornJsonArr(JSONArray jsonArray){
		List<WebTreeItemEntity> list = new ArrayList<WebTreeItemEntity>();
		// A null or empty array yields an empty list.
		if(jsonArray == null || jsonArray.length() == 0) return list;
		try {
			for(int i=0 ;i< jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				if(json.has("id") && json.has("value") && json.has("parentId")){
					list.add(new WebTreeItemEntity(json.getString("id"), json.getString("parentId"), json.getString("value")));
				}
			}
		} catch (JSONException e) {
			// A JSONException, such as from an element that is not an object, ends the loop, and
			// the rows parsed before it are still returned.
			e.printStackTrace();
		}
		
		return list;
	}
	
	public static WebTreeModel toWebTreeModel(List<WebTreeItemEntity> webTreeItems){
		ArrayList<WebTreeItem> trList = new ArrayList<WebTreeItem>();
		WebTreeItem root = new WebTreeItem("-1");
		root.setAttribute("value", "");
		ArrayList<Integer> rootList = new ArrayList<Integer>();
		int i= 0;
		for(WebTreeItemEntity webTreeItemEntity : webTreeItems){
			WebTreeItem treeItem = new WebTreeItem(webTreeItemEntity.getId());
			treeItem.setAttribute("value", webTreeItemEntity.getValue());
			trList.add(treeItem);
			// a parentId of "-1" marks a top-level item
			if("-1".equals(webTreeItemEntity.getParentId())) rootList.add(i);
			i++;
		}
		
		// Every pair of rows is compared, and row j adopts each row k whose parentId equals j's
		// id. For example, rows A (id 1, parent -1) and B (id 2, parent 1) give A→B, and A then
		// goes under the root. A row whose parentId matches no id is never reachable from the
		// root.
		for(int j=0;j<webTreeItems.size();j++){
			for(int k=0;k<webTreeItems.size();k++){
				if(webTreeItems.get(j).getId().equals(webTreeItems.get(k).getParentId())){
					trList.get(j).addChild(trList.get(k));
				}
			}
		}
		
		// If no row has parentId "-1", the root has no children and the dialog lists nothing.
		if(rootList.size()>0){
			for(int index=0;index<rootList.size();index++){
				root.addChild(trList.get(rootList.get(index)));
			}
		}
		return new WebTreeModel(root);
	}
}
