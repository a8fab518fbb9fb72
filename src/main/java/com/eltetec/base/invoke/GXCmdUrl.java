/*
 * Names of command endpoints; remoteCall carries command id REMOTE_CALL through its IntegerValue
 * annotation.
 */
package com.eltetec.base.invoke;

import com.eltetec.base.db.annotations.IntegerValue;

public enum GXCmdUrl {
	Mobile,
	//获取用户拥有的所有功能列表
	getUserFunctions,
	//获取单个流程组件映射信息
	getFlowChatInfo,
	//ajax远程调用
	@IntegerValue(CommandIds.REMOTE_CALL) remoteCall,
	//插件包下载
	pluginPackageDownNegotiate;
}
