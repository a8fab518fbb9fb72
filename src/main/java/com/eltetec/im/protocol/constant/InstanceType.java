/*
 * Integer codes for instance kinds. 0 to 5 cover clients, components and server tiers, with the
 * same values as ImNodeType, and 11 to 15 name specific component types.
 */
package com.eltetec.im.protocol.constant;

public final class InstanceType {

	public static final int CLIENT = 0;
	public static final int COMPONENT = 1;
	public static final int AIM = 2;
	public static final int CIM = 3;
	public static final int BIM = 4;
	public static final int FTS = 5;

	// 组件类型（component）
	public static final int ENT = 11; // 企业通讯录
	public static final int REG = 12; // 注册中心
	public static final int APP = 13; // 应用组件（对接具体应用程序）
	public static final int MARKET = 14; // 应用市场
	public static final int DS = 15; // 数据服务

	/**
	 * True only for 11 through 15: isComponent(13) is true, but isComponent(1), the generic
	 * COMPONENT, is false.
	 */
	public static boolean isComponent(int instanceType) {
		return instanceType == ENT || instanceType == REG || instanceType == APP || instanceType == MARKET || instanceType == DS;
	}
}
