/*
 * Describes one function as a row of GX_FUNCTION. Its key is the GXImFunctionId composite, marked
 * with @CompositeId, and the other properties map to columns through the constants used on their
 * getters. toGXFunction turns a row into the GXFunction model and fills defaults for a missing
 * hide flag or index.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.model.GXFunction;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;

import java.io.Serializable;

@Entity(table = GXImFunction.TABLE_NAME)
public class GXImFunction implements Serializable {
	public static final String TABLE_NAME = "GX_FUNCTION";

	public static final String ORG_ID = "ORG_ID";
	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String PLUGIN_ID = "PLUGIN_ID";
	public static final String MENU_ID = "MENU_ID";
	public static final String MENU_NAME = "MENU_NAME";
	public static final String FUN_ID = "FUN_ID";
	public static final String FUN_NAME = "FUN_NAME";
	public static final String ICON = "ICON";
	public static final String URL = "URL";
	public static final String LAUNCH_OPTIONS = "LAUNCH_OPTIONS";
	/**
	 * The order column is named FUN_INDEX, and the index property maps to it.
	 */
	public static final String INDEX = "FUN_INDEX";
	public static final String HIDE = "HIDE";
	public static final String ORIGINAL = "ORIGINAL";
	public static final String PLUGIN_NAME = "PLUGIN_NAME";

	/**
	 * 功能ID
	 */
	private GXImFunctionId id;

	/**
	 * 功能名称
	 */
	private String functionName;

	/**
	 * 功能ICON
	 */
	private String icon;

	/**
	 * 功能URL
	 */
	private String url;

	/**
	 * 组织ID
	 */
	private String orgId;

	/**
	 * 功能启动参数
	 */
	private String launchOptions;

	/**
	 * 功能所属菜单
	 */
	private String menuId;

	/**
	 * 功能所属菜单名称
	 */
	private String menuName;

	/**
	 * 功能排序指标
	 */
	private Integer index;

	/**
	 * 功能是否隐藏
	 */
	private Boolean hide;

	/**
	 * 是否默认自带功能
	 */
	private Boolean original;

	/**
	 * 插件名称
	 */
	private String pluginName;
	/**
	 * The getter for this plain field has no column annotation. toGXFunction takes the function ID
	 * from the composite key instead.
	 */
	private String functionId;

	/**
	 * The key columns come from the annotated getters of GXImFunctionId, not from this class.
	 */
	@CompositeId
	public GXImFunctionId getId() {
		return id;
	}

	public void setId(GXImFunctionId id) {
		this.id = id;
	}

	/**
	 * 功能名称
	 * 
	 * @return 功能名称
	 */
	@Column(FUN_NAME)
	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * 功能ICON
	 * 
	 * @return 功能ICON
	 */
	@Column(ICON)
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 组织ID
	 * 
	 * @return 组织ID
	 */
	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * 功能URL
	 * 
	 * @return 功能URL
	 */
	@Column(URL)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 功能启动参数
	 * 
	 * @return 功能启动参数
	 */
	@Column(LAUNCH_OPTIONS)
	public String getLaunchOptions() {
		return launchOptions;
	}

	/**
	 * 功能排序指标
	 * 
	 * @return 功能排序指标
	 */
	@Column(INDEX)
	public Integer getIndex() {
		return index;
	}

	/**
	 * 功能是否隐藏
	 * 
	 * @return true:功能隐藏 false:功能正常显示
	 */
	@Column(HIDE)
	public Boolean getHide() {
		return hide;
	}

	/**
	 * 是否默认自带功能
	 * 
	 * @return true:自带功能 false:非自带功能
	 */
	@Column(ORIGINAL)
	public Boolean getOriginal() {
		return original;
	}

	/**
	 * 插件名称
	 * 
	 * @return 插件名称
	 */
	@Column(PLUGIN_NAME)
	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	//******************************* setter *******************************//

	public void setOriginal(Boolean original) {
		this.original = original;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public void setHide(Boolean hide) {
		this.hide = hide;
	}

	public void setLaunchOptions(String launchOptions) {
		this.launchOptions = launchOptions;
	}

	/**
	 * 功能所属菜单ID
	 * 
	 * @return 功能所属菜单ID
	 */
	@Column(MENU_ID)
	public String getMenuId() {
		return menuId;
	}

	/**
	 * 设置功能所属菜单ID
	 * 
	 * @param menuId 功能所属菜单ID
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * 功能所属菜单名称
	 * 
	 * @return 功能所属菜单名称
	 */
	@Column(value = MENU_NAME)
	public String getMenuName() {
		return menuName;
	}

	/**
	 * 设置功能所属菜单名称
	 * 
	 * @param menuName 功能所属菜单名称
	 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	/**
	 * id must be set before this is called, because the first line dereferences it. original and
	 * the plain functionId field are not copied.
	 */
	public GXFunction toGXFunction() {
		GXFunction gxFunction = new GXFunction();
		gxFunction.setId(id.getFunctionId());
		gxFunction.setPluginId(id.getPluginId());
		gxFunction.setPluginName(pluginName);
		// A null hide becomes false. Otherwise the Boolean is unboxed.
		gxFunction.setHide(hide == null ? false : hide);
		gxFunction.setIcon(icon);
		gxFunction.setLaunchOptions(launchOptions);
		gxFunction.setMenuId(menuId);
		gxFunction.setMenuName(menuName);
		gxFunction.setName(functionName);
		// A null index becomes the order tag 99999. For example, a row with no FUN_INDEX value
		// gets 99999, and a row with index 3 gets 3.
		gxFunction.setOrderTag(index == null ? 99999 : index);
		gxFunction.setOrgId(orgId);
		gxFunction.setUrl(url);
		gxFunction.setInstanceId(id.getInstanceId());
		return gxFunction;
	}
}
