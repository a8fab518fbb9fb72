package com.eltetec.android.model.flow;

/**
 * Decides how GXFlowChatInfo.setActions reads an action's launchOptions.
 */
public enum FlowChatActionType {
	View,	//桌面跳转
	Call,	//同步调用

}
