package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Typed constants 1 to 4 on NumericEnum for how a member joined a group: invited by an admin or a
 * member, by applying, or added by an enterprise. valueOf(int) passes GroupMemberInitType.class to
 * NumericEnum.valueOf for the lookup.
 */
public final class GroupMemberInitType extends NumericEnum {
    
    public static final GroupMemberInitType INVITE_BY_ADMIN = new GroupMemberInitType(1);
    
    public static final GroupMemberInitType APPLY_BY_SELF = new GroupMemberInitType(2);
    
    public static final GroupMemberInitType INVITE_BY_MEMBER = new GroupMemberInitType(3);
    
    public static final GroupMemberInitType ADD_BY_ENT = new GroupMemberInitType(4);

    private GroupMemberInitType(int value) {
        super(value);
    }

    public static GroupMemberInitType valueOf(int value) {
        return NumericEnum.valueOf(GroupMemberInitType.class, value);
    }
}
