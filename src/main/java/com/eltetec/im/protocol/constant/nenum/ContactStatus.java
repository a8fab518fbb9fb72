/*
 * Typed contact status constants 1 to 4 on NumericEnum. The private constructor keeps the four
 * static fields as the only instances, and valueOf(int) passes ContactStatus.class and the number
 * to the shared NumericEnum lookup.
 */
package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

public final class ContactStatus extends NumericEnum {
    
    public static final ContactStatus APPLY = new ContactStatus(1);
    
    public static final ContactStatus AGREE = new ContactStatus(2);
    
    public static final ContactStatus REFUSE = new ContactStatus(3);

    public static final ContactStatus DEFRIEND = new ContactStatus(4);
    
    private ContactStatus(int value) {
        super(value);
    }

    public static ContactStatus valueOf(int value) {
        return NumericEnum.valueOf(ContactStatus.class, value);
    }
}
