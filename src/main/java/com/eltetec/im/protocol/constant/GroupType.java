/*
 * Group roles as a NumericEnum. Each constant registers itself with NumericEnum when it is
 * constructed, which lets valueOf map ids 1 to 4 back to the constants.
 */
package com.eltetec.im.protocol.constant;

public class GroupType extends NumericEnum {
	/** 群扮演的角色为组织部门 */
	public static final GroupType DEPT_GROUP = new GroupType(1);
	/** 群扮演的角色为组织架构 */
	public static final GroupType ORG_GROUP = new GroupType(2);
	/** 群扮演的角色为个人 */
	public static final GroupType PERSON = new GroupType(3);
	/** 群扮演的角色为平台 */
	public static final GroupType PLATFORM_GROUP = new GroupType(4);

	private GroupType(int id) {
		super(id);
	}

	/**
	 * Returns null for an id outside 1 to 4.
	 */
	public static GroupType valueOf(int id) {
		return NumericEnum.valueOf(GroupType.class, id);
	}
}
