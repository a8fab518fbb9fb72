/*
 * Holds the three-part key of a GX_PLUGIN row, with each getter naming its key column through
 * GXImPlugin's constants. equals and hashCode compare only pluginId and instanceId, so two keys
 * that differ just in orgId count as equal.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;

import java.io.Serializable;

/**
 * 插件表id封装类
 * 
 */
public class GXImPluginId implements Serializable {


	// 插件ID
	private String pluginId;
	// 组织ID
	private String orgId;
	// 实例化ID
	private String instanceId;
	
	/**
	 * Leaves every part null; pluginId and instanceId must be set before equals or hashCode is
	 * called, since both dereference them.
	 */
	public GXImPluginId() {
	}

	public GXImPluginId(String pluginId, String orgId, String instanceId) {
		super();
		this.pluginId = pluginId;
		this.orgId = orgId;
		this.instanceId = instanceId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof GXImPluginId)) {
			return false;
		}
		GXImPluginId gxImPluginId = (GXImPluginId) o;
		if (!this.pluginId.equals(gxImPluginId.pluginId)) {
			return false;
		}
		if (!this.instanceId.equals(gxImPluginId.instanceId)) {
			return false;
		}
		return true;

	}

	/**
	 * Starts from instanceId's hash, multiplies by 31 and adds pluginId's hash, covering the same
	 * two parts equals compares so equal keys hash alike; orgId is left out of both.
	 */
	@Override
	public int hashCode() {
		int result;
		result = instanceId.hashCode();
		result = 31 * result + pluginId.hashCode();
		return result;
	}

	@Column(GXImPlugin.INSTANCE_ID)
	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Column(GXImPlugin.PLUGIN_ID)
	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	@Column(GXImPlugin.ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
