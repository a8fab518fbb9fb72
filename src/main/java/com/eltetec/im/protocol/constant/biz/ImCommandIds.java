/*
 * Integer command ids for IM requests and notifications, covering file entries, groups and their
 * admins, contacts, privacy settings, resource reads and edits, listeners, flow statistics and
 * plugin or remote calls. Values come in numeric bands but are not declared in numeric order, so
 * check the whole list before taking a number. REMOTE_CALL_COMMAND_ID here has the same value,
 * 301, as RemoteCallCommandAttrIds.REMOTE_CALL_COMMAND_ID, which is written there as 0x012D.
 */
package com.eltetec.im.protocol.constant.biz;

public interface ImCommandIds {
	/**
	 * File entry and sharing commands use 1 to 5. RESOURCE_GET_GROUP_INFO and
	 * RESOURCE_GET_GROUP_MEMBERS further down also have the values 1 and 2, so a handler must tell
	 * them apart by context rather than by value alone.
	 */
	public static final int FILE_LIST_ALL_ENTRIES = 0x01;
	public static final int FILE_LIST_ENTRIES = 0x02;
	public static final int FILE_GET_ENTRY_CONTENT = 0x03;
	public static final int FILE_ADD_CROSS_PLATFORM_FILE_DOWNLOAD_TASK = 0x04;
	public static final int SHARE_FILE = 0x05;
	/**
	 * Group commands from 11 to 24 are spread over the list out of numeric order. EDIT_GROUP (16),
	 * DISABLE_GROUP (13), REMOVE_GROUP_MEMBER (18) and AGREE_TO_JOIN_REQUEST (17) are declared
	 * further down, among other commands.
	 */
	public static final int ADD_GROUP = 11;//新建组
	public static final int INVITE_USER_TO_JOIN_GROUP = 20;//邀请人员入组
	public static final int EDIT_PROFILE_PHOTO = 31;//更改群头像
	public static final int EDIT_GROUP_MEMBER_REMARK = 19;//编辑组成员备注提交的指令
	public static final int ADD_GROUP_ADMIN = 14;//指定组管理员
	public static final int DISABLE_GROUP_ADMIN = 15;//取消指定组管理员
	/**
	 * Contact commands use 51 to 58. Ids 51 to 55 are actions, and 56 to 58 are the matching
	 * received events for an add request, its reply and a removal.
	 */
	public static final int APPLY_FOR_ADD_CONTACT = 51;//请求添加
	public static final int REPLY_TO_ADD_APPLY = 52;// 回复好友请求
	public static final int EDIT_SELF_REMARK_NAME = 23;//编辑备注
	public static final int GET_GROUP_INFO = 24;//查询组信息
	public static final int GET_USER_INFO = 55;//获取用户信息
	public static final int EDIT_GROUP=16;//编辑组
	public static final int MATCH_CONTACT=54;//根据手机号获取用户信息
	public static final int RECEIVE_APPLY_FOR_ADD_CONTACT=56;//收到好友请求
	public static final int RECEIVE_REPLY_TO_ADD_APPLY=57;//收到好友请求回复
	public static final int RECEIVE_REMOVE_CONTACT=58;//收到删除好友通知
	public static final int APPLY_FOR_JOIN_GROUP=21;
	public static final int DISABLE_GROUP=13;
	public static final int LEAVE_GROUP=22;
	public static final int REMOVE_GROUP_MEMBER=18;
	public static final int AGREE_TO_JOIN_REQUEST=17;
	/**
	 * OPEN_INFO through SET_IOS_NOTIFICATION_SOUND fill 32, 33 and 35. The missing 34 is
	 * GET_USER_PROFILE_PHOTO, which is declared further down.
	 */
	public static final int OPEN_INFO=32;
	public static final int REQUEST_OPEN_INFO_TO_FRIENDS=33;
	public static final int SET_IOS_NOTIFICATION_SOUND=35;
	public static final int REMOVE_CONTACT = 53;//移除好友
	public static final int GET_ALL_INFO = 91;//查询该用户的组、人和群信息
	/**
	 * 接口区分,获取用户是否是隐私用户
	 */
	public static final int RESOURCE_GET_USER_IS_OPEN_INFO=92;
	/**
	 * Resource commands run from 92 to 111, but not in declaration order. For example,
	 * RESOURCE_SET_GROUP_INFO (98) is declared after 99 and 100, and 96 is not used in this list.
	 */
	public static final int RESOURCE_GET_USER_INFO=93;
	public static final int RESOURCE_GET_USER_ORG_IDS=94;
	public static final int RESOURCE_GET_USER_PROFILE_PHOTO_FULL=95;
	public static final int RESOURCE_GET_GROUP_INFO=1;
	public static final int RESOURCE_GET_GROUP_MEMBERS=2;
	public static final int RESOURCE_GET_ORG_INFO=97;
	public static final int  RESOURCE_DELETE_GROUP=99;
	public static final int  RESOURCE_ADD_GROUP_MEMBER=100;
	public static final int  RESOURCE_SET_GROUP_INFO=98;
	public static final int  RESOURCE_REMOVE_GROUP_MEMBER=101;
	public static final int RESOURCE_EDIT_GROUP_MEMBER = 102;
/*
 * 	接口区分 是否是隐私用户设置
 */
	public static final int RESOURCE_SET_OPEN_INFO = 103;
	public static final int RESOURCE_SET_DEFAULT_OPEN_INFO = 104;
	public static final int RESOURCE_ADD_USER_ORG = 105;
	public static final int RESOURCE_REMOVE_USER_ORG = 106;
	public static final int RESOURCE_SET_USER_PROFILE_PHOTO = 107;
	public static final int RESOURCE_SET_ORG_NAME = 108;
	
	//监听群消息
	public static final int RESOURCE_LISTENE_GROUP=109;
	//监听人同意加群
	public static final int RESOURCE_LISTENE_USER=110;
    //监听机构
	public static final int RESOURCE_LISTENE_ORG=111;
	
	/**
	 * Its value, 34, belongs to the 32 to 35 band with OPEN_INFO, not to the resource ids declared
	 * around it.
	 */
	public static final int GET_USER_PROFILE_PHOTO = 34;

	//通过flowMsgId获取在直播间的使用统计信息
	public static final int GET_FLOW_MSG_ID = 71;
	//通过accountId(TransmitUserId),flowMsgId（SendUserName）获取在直播间的使用统计信息
	public static final int GET_FLOW_MSG = 72;
	/**
	 * 插件组件与IM交互的命令ID
	 */
	public static final int IM_PLUGIN_CALL_COMMAND_ID = 300;
	/**
	 * 远调交互的命令ID
	 */
	public static final int REMOTE_CALL_COMMAND_ID = 301;
	
	/**
	 * Its value is 120 although it is declared after the 300 and 301 ids. With
	 * SEND_ALL_FLOW_CHAT_MESSAGE at 121, it forms a separate band.
	 */
	public static final int GET_INSTANCE_ID_BY_ORGID_AND_PLUGINID = 120;
	/**
	 * 给一个流程的所有参与人发消息
	 */
	public static final int SEND_ALL_FLOW_CHAT_MESSAGE = 121;
}
