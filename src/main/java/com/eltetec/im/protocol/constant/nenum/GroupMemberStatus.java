package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Group membership status constants 1 to 5 on NumericEnum, from invite through applying, agree,
 * refuse and quit. The private constructor limits instances to these fields. valueOf(int) passes
 * GroupMemberStatus.class and the number to NumericEnum.valueOf.
 */
public final class GroupMemberStatus extends NumericEnum {
    
    public final static GroupMemberStatus INVITE = new GroupMemberStatus(1);
    
    public final static GroupMemberStatus APPLYING = new GroupMemberStatus(2);
    
    public final static GroupMemberStatus AGREE_APPLY = new GroupMemberStatus(3);
    
    public final static GroupMemberStatus REFUSE_APPLY = new GroupMemberStatus(4);
    
    public final static GroupMemberStatus QUIT = new GroupMemberStatus(5);

    private GroupMemberStatus(int value) {
        super(value);
    }

    public static GroupMemberStatus valueOf(int value) {
        return NumericEnum.valueOf(GroupMemberStatus.class, value);
    }
}
