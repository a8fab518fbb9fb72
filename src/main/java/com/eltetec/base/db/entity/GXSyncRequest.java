/*
 * Maps one row of the GX_SYNC_REQUEST table onto a plain bean through the @Entity, @Id and @Column
 * annotations. Each mapping annotation is placed on a getter rather than on the field, and its
 * value is the column-name constant declared beside that field. A persistence layer can then read
 * and write rows through these getter and setter pairs. The row records which bean, method,
 * component, plugin and organisation a request targets, its parameters and files, and its success
 * flag and failure count.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.util.List;

@Entity(table = GXSyncRequest.TABLE_NAME)
public class GXSyncRequest {

    public final static String TABLE_NAME = "GX_SYNC_REQUEST";

    /**
     * Each public constant names the column for the field declared next to it. The same constant
     * is passed to that field's getter annotation, so renaming a column only means changing the
     * constant's value.
     */
    public final static String REQUEST_ID = "REQUEST_ID";
    private String id;

    /**
     * The column constant for this field, FILE_TASK_ID, is declared further down the class rather
     * than next to the field.
     */
    private String fileTaskId;


    public final static String CLASS_NAME = "CLASS_NAME";
    private String beanName;

    public final static String METHOD = "METHOD";
    private String methodName;

    public final static String INSTANCE = "INSTANCE";
    private String componentId;

    public final static String PLUGIN_ID = "PLUGIN_ID";
    private String pluginId;

    public final static String ORG_ID = "ORG_ID";
    private String orgId;

    public final static String MULTI_FILE = "MULTI_FILE";
    /**
     * This is a primitive field, so it reads false until it is set, even though its accessors use
     * Boolean.
     */
    private boolean multiFile;

    public final static String REQUEST_FILES = "REQUEST_FILES";
    /**
     * The setter stores the caller's list reference directly, so later changes to that list are
     * visible through getFilePaths.
     */
    private List<String> filePaths;

    public final static String PARAMS = "PARAMS";
    private String params;

    public final static String FILE_PARAMS = "FILE_PARAMS";
    private String fileParam;

    public final static String FILE_METHOD_NAME = "FILE_METHOD_NAME";
    private String fileMethodName;

    public final static String FILE_TASK_ID = "FILE_TASK_ID";

    public final static String BIZ_TYPE = "BIZ_TYPE";
    private String bizType;

    public final static String FILE_SERVER_TYPE = "FILE_SERVER_TYPE";
    /**
     * Defaults to 0 until set.
     */
    private int fileServerType;

    public final static String SUCCESS = "SUCCESS";
    private boolean success;

    public final static String FAILED_COUNT = "FAILED_COUNT";
    /**
     * Starts at 0 on a new instance; nothing in this class increments it, so callers must set it
     * explicitly.
     */
    private int failedCount;

    /**
     * The annotation sits on the getter, not the field, so the getter name must stay paired with
     * its setter for the property to be mapped.
     */
    @Column(FILE_TASK_ID)
    public String getFileTaskId() {
        return fileTaskId;
    }

    @Id(REQUEST_ID)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFileTaskId(String fileTaskId) {
        this.fileTaskId = fileTaskId;
    }

    @Column(CLASS_NAME)
    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    @Column(METHOD)
    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Column(PLUGIN_ID)
    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Column(INSTANCE)
    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Column(ORG_ID)
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Boxed so that BeanUtils picks up the isX getter (it skips a primitive boolean isX).
     */
    @Column(MULTI_FILE)
    public Boolean isMultiFile() {
        return multiFile;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException. For the same reason, isMultiFile never returns null.
     */
    public void setMultiFile(Boolean multiFile) {
        this.multiFile = multiFile;
    }

    @Column(REQUEST_FILES)
    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    @Column(FILE_METHOD_NAME)
    public String getFileMethodName() {
        return fileMethodName;
    }

    public void setFileMethodName(String fileMethodName) {
        this.fileMethodName = fileMethodName;
    }

    @Column(BIZ_TYPE)
    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Column(FILE_SERVER_TYPE)
    public int getFileServerType() {
        return fileServerType;
    }

    public void setFileServerType(int fileServerType) {
        this.fileServerType = fileServerType;
    }

    @Column(SUCCESS)
    public Boolean isSuccess() {
        return success;
    }

    /**
     * As with setMultiFile, a null argument throws a NullPointerException on unboxing, so callers
     * must pass true or false.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Column(FAILED_COUNT)
    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    @Column(PARAMS)
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Column(FILE_PARAMS)
    public String getFileParam() {
        return fileParam;
    }

    public void setFileParam(String fileParam) {
        this.fileParam = fileParam;
    }
}
