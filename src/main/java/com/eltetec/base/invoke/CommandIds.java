/*
 * Integer command ids for commands sent over the connection. GXCmdUrl ties REMOTE_CALL to
 * remoteCall, and CommandCall defines the same 301 value separately.
 */
package com.eltetec.base.invoke;

public interface CommandIds {
	/**
	 * 获取IM文件URL
	 */
	public int GET_IM_FILE_URL = 302;
	
	/**
	 * 上传地理轨迹日志的commandId
	 */
	public int UPLOAD_GEO_TRACE_LOG = 150;
	
	/**
	 * 远程调用
	 */
	public int REMOTE_CALL = 301;
	
	
	/**
	 * 获取所有离线信息Id的命令
	 */
	public static final int GET_INTER_COMP_OFFLINE_MSG_ID = 71;
	
	/**
	 * 获取具体离线信息命令
	 */
	public static final int GET_OFFLINE_MSG = 72;

	/**
	 * 获取所有服务启动系信息的命令
	 */
	public static final int GET_INTER_COMP_ALL_INFO = 91;
}
