/*
 * Serializable bean for one plugin package: ids, org and instance, name, current version, download
 * address, file hash and file id, a downloading flag and the GXFunction entries it holds.
 * Serializing succeeds only when the stored List implementation is itself serializable, as
 * ArrayList is; GXFunction is serializable.
 */
package com.eltetec.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 插件（一个插件包含多个功能）
 */
public class GXPlugins implements Serializable {

    private String id;
    private String orgId;
    private String instance;
    private String name;
    private String curVersion;
    private String downloadUrl;
    private String fileHash;
    private String fileId;
    private Boolean downloading;
    private List<GXFunction> functionList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public List<GXFunction> getFunctionList() {
        return functionList;
    }

    /**
     * Stores the caller's list reference, and getFunctionList returns that same reference, so
     * adding to or removing from either list changes this plugin's functions.
     */
    public void setFunctionList(List<GXFunction> functionList) {
        this.functionList = functionList;
    }

    // 未知（null）按未下载处理
    public boolean isDownloading() {
        // The short-circuit means null is never unboxed, so isDownloading cannot throw.
        return downloading != null && downloading;
    }

    public void setDownloading(Boolean downloading) {
        this.downloading = downloading;
    }

}
