/*
 * Serializable set of arguments describing one request: which bean and method to run, and for
 * which plugin, component and organization, with an arbitrary request payload. An optional file
 * part is given by file paths, a file method, file parameters, a business type, a file server
 * type, a task id and a file id. The class only carries these values, and toString renders most of
 * them for logging.
 */
package com.eltetec.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 同步http请求参数对象
 */
public class SyncRequestParams implements Serializable{

    private String beanName;

    private String methodName;

    private String pluginId;

    private String componentId;

    /**
     * Typed Object, as is fileParams, so any value fits. Serializing this object works only when
     * the values held in these two fields are themselves Serializable; otherwise Java
     * serialization throws NotSerializableException.
     */
    private Object  requestParams;

    /**
     * Defaults to false; nothing here ties it to the size of filePaths.
     */
    private boolean multiFile;

    /**
     * Held by reference with no copy, so later changes to the caller's list show through.
     */
    private List<String>    filePaths;

    private String fileMethodName;

    private Object fileParams;

    private String bizType;
    
    /**
     * An int defaulting to 0; toString prints it between quotes like the string fields.
     */
    private int fileServerType;

    private String fileTaskId;

    private String orgId;

    private String fileId;
    
    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Object getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Object requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isMultiFile() {
        return multiFile;
    }

    public void setMultiFile(boolean multiFile) {
        this.multiFile = multiFile;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public String getFileMethodName() {
        return fileMethodName;
    }

    public void setFileMethodName(String fileMethodName) {
        this.fileMethodName = fileMethodName;
    }

    public Object getFileParams() {
        return fileParams;
    }

    public void setFileParams(Object fileParams) {
        this.fileParams = fileParams;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getFileServerType() {
        return fileServerType;
    }

    public void setFileServerType(int fileServerType) {
        this.fileServerType = fileServerType;
    }

    public String getFileTaskId() {
        return fileTaskId;
    }

    public void setFileTaskId(String fileTaskId) {
        this.fileTaskId = fileTaskId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Built by string concatenation, so null fields print as null, and requestParams and
     * fileParams print through their own toString. orgId, fileTaskId and fileId are left out, so
     * logs won't show them.
     */
    @Override
    public String toString() {
        return "SyncRequestParams{" +
                "beanName='" + beanName + '\'' +
                ", methodName='" + methodName + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", componentId='" + componentId + '\'' +
                ", requestParams='" + requestParams + '\'' +
                ", multiFile=" + multiFile +
                ", filePaths=" + filePaths +
                ", fileMethodName='" + fileMethodName + '\'' +
                ", fileParams='" + fileParams + '\'' +
                ", bizType='" + bizType + '\'' +
                ", fileServerType='" + fileServerType + '\'' +
                '}';
    }
}
