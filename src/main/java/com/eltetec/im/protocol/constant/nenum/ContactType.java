/*
 * Typed contact kinds on NumericEnum, from colleague to platform friend. Instances exist only as
 * the static fields, because the constructor is private. valueOf(int) passes ContactType.class to
 * NumericEnum.valueOf to turn a number back into one of them.
 */
package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Values 1 to 4.
 */
public final class ContactType extends NumericEnum {
    
    public static final ContactType COLLEAGUE = new ContactType(1);
    
    public static final ContactType FAVORITE_COLLEAGUE = new ContactType(2);
    
    public static final ContactType INNER_FRIEND = new ContactType(3);

    public static final ContactType PLATFORM_FRIEND = new ContactType(4);
    
    private ContactType(int value) {
        super(value);
    }

    public static ContactType valueOf(int value) {
        return NumericEnum.valueOf(ContactType.class, value);
    }
}
