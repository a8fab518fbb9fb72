package com.eltetec.base.message;

/**
 * Protocol attribute ids. Ids 1-5 have one meaning on every message. Ids from 30 up are reused by
 * each business type, so the same number is a different field on a different kind of message. Read
 * them only after checking the business type.
 */
public class MessageAttribute {
//	message之间的发送attribute定义，用于和关信IM聊天平台通讯，业务无关
	/**
	 * 原始的fromOrgId 属性名  通过 getIntAttribute 获取
	 */
	public static final int ATTR_ORG_ID = 3;
	/**
	 * 原始的fromOrgName属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_ORG_NAME = 4;
	/**
	 * 原始的平台ID属性名  通过 getIntAttribute 获取
	 */
	public static final int ATTR_PLATFORM_ID = 5;
	/**
	 * 原始的字段-发送者 属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SENDER = 1;
	/**
	 * 原始的字段-发送者名称 属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SENDER_NAME = 2;
	public static final int BUS_CHAT_SRC = 1000; //聊天机器人标识
	/**
	 * Same number as ATTR_OHTER and as the business type MessageHandler maps to CUSTOM.
	 */
	public static final int SPECIAL_MSG_TYPE = 31;
	
//	以下属性名设计无关 和具体的message业务类型有关，由各个业务自行处理
//	不同的具体业务
	
	/**
	 * 富媒体消息涉及到起名称属性 属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_FILE_NAME = 33;
	/**
	 * 富媒体消息涉及到的文件大小属性名  通过 getLongAttribute 获取
	 */
	public static final int ATTR_FILE_SIZE = 34;
	/**
	 * 富媒体消息涉及到的文件mime类型属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_FILE_MIME_TYPE = 35;
	/**
	 * 语音消息录音长度属性名  通过 getLongAttribute 获取
	 */
	public static final int ATTR_FILE_RECORD_LEN = 32;
	/**
	 * 语音消息阅读标志属性名
	 * 
	 * 属性名  通过 setIntAttribute, 获取 getIntAttribute
	 */
	public static final int ATTR_FILE_RECORD_REED_MARK = 253;

	public static final int ATTR_FILE_ID = 36;
	/**
	 * 原始落地页url 属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_H5_URL = 34;
	/**
	 * 自定义类型扩展属性ID
	 */
	public static final int ATTR_OHTER = 31;
	/**
	 * 文件同步管理属性ID
	 */
	public static final int ATTR_SYNC_FILE_ID = 260;
	//原始的富媒体消息中服务器保存文件id属性名  通过 getStringAttribute 获取
	public static final int ATTR_FILE_HASH = 260; 
	
	/**
	 * 卡片分享url属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SHARE_URL = 35;
	/**
	 * 卡片分享标题属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SHARE_TITLE = 32;
	/**
	 * 卡片分享自定义内容属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SHARE_CONTENT = 33;
	/**
	 * 卡片分享缩略图url属性名  通过 getStringAttribute 获取
	 */
	public static final int ATTR_SHARE_IMG_SNAPSHOT = 34;
	
	/**
	 * 通知消息插件ID
	 */
	public static final int ATTR_NOTIFICATION_ID = 33;
	
	/**
	 * 插件ID
	 */
	public static final int ATTR_PLUGIN_ID = 32;
	
	/**
	 * 插件内容 html
	 */
	public static final int ATTR_CONTENT = 35;
	
	/**
	 * 位置消息地理位置
	 */
	public static final int ATTR_LOCATION_ADDRESS = 33;	
	/**
	 * Latitude, longitude and road reuse ids 32, 34 and 35, which file and share messages also
	 * use.
	 */
	public static final int ATTR_LOCATION_LAT = 32;
	public static final int ATTR_LOCATION_LON = 34;
	public static final int ATTR_LOCATION_ADDRESS_ROAD = 35;
	
	public static final int ATTR_EXT = 30;
	
	public static final int ATTR_ALERT_TYPE = 36;	
	
	public static final int ATTR_INIT_PARAMS = 37;
	
	public static final int ATTR_ANONYMOUS = 41;
	
	//业务流程
//	流程创建 工作流属性名
	public static final int ATTR_PROCESS_ACTION = 38;
	/**
	 * Workflow action ids overlap with the init and participant ids below. Which set applies
	 * depends on the workflow message kind.
	 */
	public static final int ATTR_PROCESS_ACTION_ID = 33;
	public static final int ATTR_PROCESS_CONTENT_TYPE = 35;
	public static final int ATTR_PROCESS_CONTENT = 36;
	public static final int ATTR_PROCESS_CONTENT_WEB = 37;
	public static final int ATTR_PROCESS_DATA = 34; //移动端提交的数据，可为空
	
	public static final int ATTR_PROCESS_PLUGIN_ID = 32;
	//决策都结束，可关闭流程
	public static final int ATTR_PROCESS_CLOSE = 39;
	//流程消息头显示的内容
	public static final int ATTR_PROCESS_TOP_DETAILS = 40;
	
	
	/**
	 * Initiation fields reuse ids 32-35 with their own meaning.
	 */
	public static final int ATTR_PROCESS_INIT_PLUGIN_ID = 32;
	public static final int ATTR_PROCESS_INIT_TITLE = 33;
	public static final int ATTR_PROCESS_INIT_GROUP_ID = 34;
	public static final int ATTR_PROCESS_INIT_GROUP_NAME = 35;

	/**
	 * Participant fields reuse ids 32-36 with their own meaning.
	 */
	public static final int ATTR_PROCESS_PARTICIPANT_PLUGIN_ID = 32;
	public static final int ATTR_PROCESS_PARTICIPANT_USER_ID = 33;
	public static final int ATTR_PROCESS_PARTICIPANT_USER_NAME = 34;
	public static final int ATTR_PROCESS_PARTICIPANT_USER_ORG_ID = 35;
	public static final int ATTR_PROCESS_PARTICIPANT_USER_ORG_SHORT_NAME = 36;
	
	/**
	 * Alias of id 260, also used by ATTR_FILE_HASH and ATTR_SYNC_FILE_ID, so writing any one of
	 * them overwrites the others.
	 */
	public static final int ATTR_FILE_NEED_DOWNLOAD_FROM_OTHER_IM = ATTR_FILE_HASH;
}
