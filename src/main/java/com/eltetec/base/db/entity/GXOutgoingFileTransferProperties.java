/*
 * Records one outgoing file upload in GX_OUTGOING_FILE_TRANSFER. Each row holds the local path,
 * name, size and MIME type of the file, how much has been sent, and its upload status. It also
 * holds the instance, org, plugin, business, flow, service and transfer type context. Getters
 * carry the column mappings and plain setters fill the object back. toGXUploadAttachment converts
 * a stored row into the GXUploadAttachment model, carrying only the progress, the file, the two
 * ids and the status.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.File;
import java.io.Serializable;

/**
 * 文件传输相关信息的数据库实体
 * 
 */
@Entity(table = GXOutgoingFileTransferProperties.TABLE_NAME)
public class GXOutgoingFileTransferProperties implements Serializable {

	// 表名
	public static final String TABLE_NAME = "GX_OUTGOING_FILE_TRANSFER";
	// 文件 ID
	public static final String OUTGOING_FILE_ID = "OUTGOING_FILE_ID";
	// 文件 名
	public static final String FILE_NAME = "FILE_NAME";
	// 文件大小
	public static final String FILE_SIZE = "FILE_SIZE";
	// 文件类型
	public static final String MIME_TYPE = "MIME_TYPE";
	// 已发送进度
	public static final String SENT = "SENT";
	// 文件路径
	public static final String FILE_PATH = "FILE_PATH";
	// 文件状态
	public static final String OUTGOING_FILE_STATUS = "STATUS";
	// 文件传输ID
	public static final String ID = "GROUP_ID";
	// 文件传输实例ID
	public static final String INSTANCE_ID = "INSTANCE_ID";
	// 文件所属机构ID
	public static final String ORG_ID = "ORG_ID";
	// 文件所属插件ID
	public static final String PLUGIN_ID = "PLUGIN_ID";
	// 业务类型
	public static final String BIZ_TYPE = "BIZ_TYPE";
	// 流程类型
	public static final String FLOW_TYPE = "FLOW_TYPE";
	// 文件服务类型
	public static final String FILE_SERVICE_TYPE = "FILE_SERVICE_TYPE";
	// 传输类型
	public static final String TRANS_TYPE = "TRANS_TYPE";

	// 文件传输ID
	private String id;
	// 文件 ID
	private String outgoingFileId;
	// 文件名
	private String fileName;
	// 文件大小
	private Long fileSize;
	// 文件类型
	private String mimeType;
	// 已发送进度
	private Long sent;
	// 文件路径
	private String filePath;
	// 文件状态
	private GXUploadFileStatus GXUploadFileStatus;
	// 文件传输实例ID
	private String instanceId;
	// 文件所属机构ID
	private String orgId;
	// 文件所属插件ID
	private String pluginId;
	// 业务类型
	private String bizType;
	// 流程类型
	private String flowType;
	// 文件服务类型
	private Integer fileServiceType;
	// 传输类型
	private Integer transType;

	/**
	 * The key property is id but its column is GROUP_ID, taken from the ID constant, so queries by
	 * key must use that column name.
	 */
	@Id(value = ID)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The file id lives in OUTGOING_FILE_ID and is separate from the transfer id above;
	 * toGXUploadAttachment passes it as the attachment's file id.
	 */
	@Column(OUTGOING_FILE_ID)
	public String getOutgoingFileId() {
		return outgoingFileId;
	}

	@Column(FILE_NAME)
	public String getFileName() {
		return fileName;
	}

	@Column(FILE_SIZE)
	public Long getFileSize() {
		return fileSize;
	}

	@Column(MIME_TYPE)
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * sent is a Long wrapper, so a row with no recorded progress reads back as null;
	 * toGXUploadAttachment hands this value unchanged to setSendSize.
	 */
	@Column(SENT)
	public Long getSent() {
		return sent;
	}

	@Column(FILE_PATH)
	public String getFilePath() {
		return filePath;
	}

	/**
	 * The field has the same simple name as its enum type. In expressions, Java resolves that name
	 * to the field first, while declarations such as this return type still resolve to the enum.
	 */
	@Column(OUTGOING_FILE_STATUS)
	public GXUploadFileStatus getGXUploadFileStatus() {
		return GXUploadFileStatus;
	}

	/**
	 * The instance, org and plugin columns use the same names as the key columns of GX_PLUGIN.
	 */
	@Column(INSTANCE_ID)
	public String getInstanceId() {
		return instanceId;
	}

	@Column(ORG_ID)
	public String getOrgId() {
		return orgId;
	}

	@Column(PLUGIN_ID)
	public String getPluginId() {
		return pluginId;
	}

	@Column(BIZ_TYPE)
	public String getBizType() {
		return bizType;
	}

	@Column(FLOW_TYPE)
	public String getFlowType() {
		return flowType;
	}

	@Column(FILE_SERVICE_TYPE)
	public Integer getFileServiceType() {
		return fileServiceType;
	}

	@Column(TRANS_TYPE)
	public Integer getTransType() {
		return transType;
	}

	public void setTransType(Integer transType) {
		this.transType = transType;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public void setFileServiceType(Integer fileServiceType) {
		this.fileServiceType = fileServiceType;
	}

	public void setOutgoingFileId(String outgoingFileId) {
		this.outgoingFileId = outgoingFileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSent(Long sent) {
		this.sent = sent;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The parameter hides the field here, which is why the assignment goes through this.
	 */
	public void setGXUploadFileStatus(GXUploadFileStatus GXUploadFileStatus) {
		this.GXUploadFileStatus = GXUploadFileStatus;
	}

	/**
	 * Builds the upload model from a stored row. filePath must be non-null, because new File(null)
	 * throws NullPointerException. fileName, fileSize, mimeType and the context properties are not
	 * copied into the attachment.
	 */
	public GXUploadAttachment toGXUploadAttachment() {
		GXUploadAttachment attachment = new GXUploadAttachment();
		attachment.setSendSize(sent);
		attachment.setFile(new File(filePath));
		attachment.setFileId(outgoingFileId);
		attachment.setId(id);
		// Here GXUploadFileStatus is the status field, not the enum type.
		attachment.setStatus(GXUploadFileStatus);
		return attachment;
	}

}
