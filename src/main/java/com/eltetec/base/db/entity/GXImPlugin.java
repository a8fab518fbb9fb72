/*
 * Stores one plugin per row in table GX_PLUGIN, with each getter marked @Column naming the column
 * its property is kept in. The @CompositeId getter supplies the key, whose columns come from
 * GXImPluginId; that class reuses this class's PLUGIN_ID, ORG_ID and INSTANCE_ID names. The entity
 * keeps the current and newest version, the download URL, the APK hash, the file id and the
 * download and compatibility flags. toGXPlugins turns a loaded row into the GXPlugins model.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.model.GXPlugins;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.CompositeId;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.UserAware;

import java.io.Serializable;

/**
 * 组件表
 * 
 */
@Entity(table = GXImPlugin.TABLE_NAME)
@UserAware(value = false)
public class GXImPlugin implements Serializable {

	public static final String TABLE_NAME = "GX_PLUGIN";
	// 兼容状态
	public static final String COMPATIBLE = "COMPATIBLE";
	// 插件名称
	public static final String NAME = "NAME";
	// 当前版本号
	public static final String CUR_VER = "CUR_VER";
	// 是否在下载状态
	public static final String DOWNLOADING = "DOWNLOADING";
	// 最新的版本号
	public static final String NEW_VER = "NEW_VER";
	// 下载地址
	public static final String URL = "URL";
	// 插件ID
	public static final String PLUGIN_ID = "PLUGIN_ID";
	// 组织ID
	public static final String ORG_ID = "ORG_ID";
	// 实例化ID
	public static final String INSTANCE_ID = "INSTANCE_ID";
	// apk文件hash
	public static final String FILE_HASH = "FILE_HASH";
	// 文件ID
	public static final String FILE_ID = "FILE_ID";
	// 当前版本号
	private String currentVersion;
	// 插件id
	private GXImPluginId id;
	// 文件id
	private String fileId;
	// 兼容
	private Boolean compatible;
	// 插件名称
	private String name;
	// 是否在下载状态
	private Boolean downloading;
	// 最新的版本号
	private String newVersion;
	// 下载地址
	private String url;
	// apk文件hash
	private String appFileHash;

	/**
	 * The key is a nested object rather than one column; its three key columns are declared on the
	 * getters of GXImPluginId.
	 */
	@CompositeId
	public GXImPluginId getId() {
		return id;
	}

	public void setId(GXImPluginId id) {
		this.id = id;
	}

	/**
	 * A Boolean wrapper rather than boolean, so an unset compatibility state reads back as null,
	 * not false.
	 */
	@Column(COMPATIBLE)
	public Boolean getCompatible() {
		return compatible;
	}

	public void setCompatible(Boolean compatible) {
		this.compatible = compatible;
	}

	@Column(NAME)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(CUR_VER)
	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * Also a wrapper: null means the flag was never set, and toGXPlugins passes that null on
	 * unchanged.
	 */
	@Column(DOWNLOADING)
	public Boolean getDownloading() {
		return downloading;
	}

	public void setDownloading(Boolean downloading) {
		this.downloading = downloading;
	}

	@Column(NEW_VER)
	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	@Column(URL)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Column(FILE_HASH)
	public String getAppFileHash() {
		return appFileHash;
	}

	public void setAppFileHash(String appFileHash) {
		this.appFileHash = appFileHash;
	}

	/**
	 * 转换为GXPlugins对象
	 */
	public GXPlugins toGXPlugins() {
		// id must be set first, because the lines below dereference it and a plugin built without
		// setId throws NullPointerException. compatible and newVersion are not passed to the
		// result.
		GXPlugins plugins = new GXPlugins();
		plugins.setCurVersion(this.currentVersion);
		plugins.setDownloadUrl(this.url);
		plugins.setFileHash(this.appFileHash);
		// Splits the composite key back into the three separate id properties of GXPlugins.
		plugins.setId(id.getPluginId());
		plugins.setOrgId(id.getOrgId());
		plugins.setInstance(id.getInstanceId());
		plugins.setName(name);
		plugins.setFileHash(appFileHash);
		plugins.setDownloading(downloading);
		plugins.setFileId(this.fileId);
		return plugins;
	}

	/**
	 * fileId has its own FILE_ID column and is also copied by toGXPlugins.
	 */
	@Column(FILE_ID)
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

}
