/*
 * Integer codes for exchange nodes and routing targets: -1 marks an unknown node, 0x02 to 0x04
 * name three node kinds, and 11 and 21 to 25 name destinations.
 */
package com.eltetec.im.protocol.constant.biz;

public interface ExchangeNodeType {
	public static final int UNKNOWN = -1;
	public static final int AIM = 0x02;
	public static final int CIM = 0x03;
	public static final int BIM = 0x04;

	// 发送给用户
	public static final int TO_USER = 21;

	// 发送给组
	public static final int TO_GROUP = 22;

	// 发送给组件
	public static final int TO_COMPONENT_OR_ENT = 23;

	// 消息体
	public static final int IM = 24;

	// 发送给企业用户
	public static final int TO_ENT = 11;
	public static final int TO_ORG_IM = 25;
}
