/*
 * Attribute ids for a remote call: sender and target organisation and user, plugin ids, bean and
 * method name, parameters, compression and plugin version, plus the call's command id and a fixed
 * flow component id string.
 */
package com.eltetec.im.protocol.constant.biz;

public interface RemoteCallCommandAttrIds {
	/**
	 * 发送方企业ID
	 */
	public static final int FROM_ORG_ID = 0x01;
	/**
	 * 接收方企业ID
	 */
	public static final int TO_ORG_ID = 0x02;
	/**
	 * 接收方用户ID
	 */
	public static final int TO_USER_ID = 0x03;
	/**
	 * 方法所在类Bean的名称
	 */
	public static final int TO_BEAN_NAME = 0x15;
	/**
	 * 发送方插件
	 */
	public static final int FROM_PLUGIN_ID = 19;
	/**
	 * 接收方具体的组件名称或者ID
	 */
	public static final int TO_PLUGIN_ID = 20;
	/**
	 * 方法名称
	 */
	public static final int TO_METHOD_NAME = 0x16;
	/**
	 * Read as decimals, the ids from FROM_PLUGIN_ID to this one form the run 19 to 25, because
	 * 0x15 is 21, 0x16 is 22 and 0x17 is 23.
	 */
	public static final int REQUEST_PLUGIN_VERSION_CODE = 25;
	/**
	 * 命令ID
	 */
	public static final int REMOTE_CALL_COMMAND_ID = 0x012D;
	/**
	 * 参数
	 */
	public static final int PARAMS = 0x17;
	/**
	 * 流组件号码
	 */
	public static final String FLOW_COMPONENT_ID = "flow-comp";
	public static final int IS_GZIP_REQUEST = 24;
	
}
