package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Group member roles on NumericEnum: 1 for creator, 2 for admin and 3 for normal. valueOf(int)
 * passes GroupMemberRole.class and the number to the shared NumericEnum lookup.
 */
public final class GroupMemberRole extends NumericEnum {
    
    public final static GroupMemberRole CREATOR = new GroupMemberRole(1);
    
    public final static GroupMemberRole ADMIN = new GroupMemberRole(2);
    
    public final static GroupMemberRole NORMAL = new GroupMemberRole(3);

    private GroupMemberRole(int value) {
        super(value);
    }

    public static GroupMemberRole valueOf(int value) {
        return NumericEnum.valueOf(GroupMemberRole.class, value);
    }
}
