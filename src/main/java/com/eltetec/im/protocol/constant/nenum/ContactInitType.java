/*
 * Typed constants 1 to 5 for how a contact was first added, built on NumericEnum. Each constant is
 * created once in a static field, and the private constructor prevents any other instances.
 * valueOf(int) passes the class and the number to NumericEnum.valueOf for the lookup.
 */
package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

public final class ContactInitType extends NumericEnum {
    
    public static final ContactInitType SCAN = new ContactInitType(1);
    
    public static final ContactInitType PHONE = new ContactInitType(2);
    
    public static final ContactInitType GROUP = new ContactInitType(3);

    public static final ContactInitType USER_ID = new ContactInitType(4);
    
    public static final ContactInitType USER_GX_ID = new ContactInitType(5);
    
    private ContactInitType(int value) {
        super(value);
    }

    public static ContactInitType valueOf(int value) {
        return NumericEnum.valueOf(ContactInitType.class, value);
    }
}
