/*
 * Composite key of a function: instance ID, plugin ID and function ID, bound to the columns
 * INSTANCE_ID, PLUGIN_ID and FUN_ID. equals and hashCode compare all three parts.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;

import java.io.Serializable;

/**
 * 功能复合主键
 */
public class GXImFunctionId implements Serializable {

	/**
	 * The arguments are taken in the order instance, plugin, function.
	 */
	public GXImFunctionId(String instanceId,String pluginId,String functionId){
		this.instanceId = instanceId;
		this.pluginId = pluginId;
		this.functionId = functionId;
	}

	/**
	 * Leaves all three parts null. equals and hashCode then throw NullPointerException until the
	 * setters fill them in.
	 */
	public GXImFunctionId(){}

	/**
	 * 应用实例ID
	 */
	private String instanceId;
	/**
	 * 插件ID
	 */
	private String pluginId;
	/**
	 * 单独功能ID
	 */
	private String functionId;

	/**
	 * 应用实例ID
	 * @return 应用实例ID
	 */
	@Column("INSTANCE_ID")
	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * 应用插件ID
	 * @return 应用插件ID
	 */
	@Column("PLUGIN_ID")
	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * 应用单独功能ID
	 * @return 应用单独功能ID
	 */
	@Column("FUN_ID")
	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof GXImFunctionId))
			return false;

		GXImFunctionId that = (GXImFunctionId) o;

		// Each part is compared with String.equals on this object's value, so a null part here
		// throws.
		if (!functionId.equals(that.functionId))
			return false;
		if (!instanceId.equals(that.instanceId))
			return false;
		if (!pluginId.equals(that.pluginId))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the three hashes in a fixed order with multiplier 31. For example, parts with
		// hashes 1, 2 and 3 give (1·31+2)·31+3 = 1026, so swapping the parts changes the result.
		int result = instanceId.hashCode();
		result = 31 * result + pluginId.hashCode();
		result = 31 * result + functionId.hashCode();
		return result;
	}
}
