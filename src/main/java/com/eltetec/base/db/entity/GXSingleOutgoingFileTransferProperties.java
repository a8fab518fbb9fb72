/*
 * Records one outgoing file transfer in GX_SINGLE_OUTGOING_FILE_TRANSFER. It repeats the file and
 * context properties of GXOutgoingFileTransferProperties. It adds a user id, a bean name and a
 * method name, the bid, cmd and args strings, and the receiving component id and recipient id. As
 * in that class, the key property id is kept in column GROUP_ID. Every persisted property has an
 * annotated getter and a plain setter, and the class has no conversion method.
 */
package com.eltetec.base.db.entity;

import com.eltetec.android.enums.GXUploadFileStatus;
import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;

/**
 * 文件传输相关信息的数据库实体
 * 
 */
@Entity(table = GXSingleOutgoingFileTransferProperties.TABLE_NAME)
public class GXSingleOutgoingFileTransferProperties implements Serializable {

	// 表名
	public static final String TABLE_NAME = "GX_SINGLE_OUTGOING_FILE_TRANSFER";
	//用户ID
	public static final String USER_ID = "USER_ID";
	// 文件 ID
	public static final String FILE_ID = "FILE_ID";
	// 业务处理相关Bean
	public static final String BEAN_NAME = "BEAN_NAME";

	// 业务处理相关方法
	public static final String METHOD_NAME = "METHOD_NAME";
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
	public static final String STATUS = "STATUS";
	// 文件传输ID
	public static final String ID = "GROUP_ID";
	//文件传输 bid
	public static final String BID = "BID";
	//文件传输 cmd
	public static final String COMMAND = "CMD";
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
	//文件传输 args
	public static final String ARGS = "ARGS";
	//接收方组件ID
	public static final String TO_CMP_ID = "TO_CMP_ID";
	//接收方ID
	public static final String TO_ID = "TO_ID";

	// 用户id
	private String userId;
	//业务处理相关Bean
	private String beanName;
	//业务处理相关方法
	private String methodName;
	// 文件传输ID
	private String id;
	// 文件 ID
	private String fileId;
	// 文件名
	private String fileName;
	// 文件bid
	private String bid;
	// 文件cmd
	private String cmd;
	// 文件args
	private String args;
	// 接收方组件ID
	private String toComponentId;
	// 接收方ID
	private String toId;
	// 文件大小
	private Long fileSize;
	// 文件类型
	private String mimeType;
	// 已发送进度
	private Long sent;
	// 文件路径
	private String filePath;
	// 文件状态
	private GXUploadFileStatus status;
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
	 * userId gets its own USER_ID column; it is not part of the key.
	 */
	@Column(USER_ID)
	public String getUserId() {
		return userId;
	}

	/**
	 * The bean and method names are stored as plain text values in BEAN_NAME and METHOD_NAME.
	 */
	@Column(BEAN_NAME)
	public String getBeanName() {
		return beanName;
	}

	@Column(METHOD_NAME)
	public String getMethodName() {
		return methodName;
	}


	/**
	 * The instance, org and plugin columns reuse the same names as the GX_PLUGIN key columns.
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
	/**
	 * bid is kept as text in column BID.
	 */
	@Column(BID)
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}
	/**
	 * The property is named cmd, but its column comes from the COMMAND constant, whose value is
	 * CMD.
	 */
	@Column(COMMAND)
	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	/**
	 * args is stored as a single text value in column ARGS, so any structure in it has to be
	 * carried inside that one string.
	 */
	@Column(ARGS)
	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	/**
	 * The receiving side is held as a component id and a recipient id in two separate columns,
	 * TO_CMP_ID and TO_ID.
	 */
	@Column(TO_CMP_ID)
	public String getToComponentId() {
		return toComponentId;
	}

	public void setToComponentId(String toComponentId) {
		this.toComponentId = toComponentId;
	}
	@Column(TO_ID)
	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}
	/**
	 * The transfer id is the key, stored in GROUP_ID through the ID constant, like the key of the
	 * other outgoing transfer table.
	 */
	@Id(value = ID)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike the other outgoing transfer table, which uses OUTGOING_FILE_ID, the file id here is
	 * stored in FILE_ID.
	 */
	@Column(FILE_ID)
	public String getFileId() {
		return fileId;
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
	 * A Long wrapper, so progress that was never recorded reads back as null rather than 0.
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
	 * The status is the GXUploadFileStatus enum in column STATUS; here the field is simply named
	 * status.
	 */
	@Column(STATUS)
	public GXUploadFileStatus getStatus() {
		return status;
	}

	/**
	 * The setters from here on only assign their argument; none of them checks or converts the
	 * value.
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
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

	public void setStatus(GXUploadFileStatus status) {
		this.status = status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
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

	/**
	 * fileServiceType and transType are Integer wrappers, so either can be null when unset.
	 */
	public void setTransType(Integer transType) {
		this.transType = transType;
	}
}
