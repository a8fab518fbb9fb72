package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Typed result on NumericEnum for where an IM id exists: 1 for the current IM, 2 for another IM, 3
 * for nowhere. valueOf(int) passes ImIdExistsType.class to the shared lookup.
 */
public final class ImIdExistsType extends NumericEnum {
    
    public final static ImIdExistsType CURRENT_IM = new ImIdExistsType(1);
    
    public final static ImIdExistsType OTHER_IM = new ImIdExistsType(2);
    
    public final static ImIdExistsType NOT_EXIST = new ImIdExistsType(3);
    
    private ImIdExistsType(int value) {
        super(value);
    }

    public static ImIdExistsType valueOf(int value) {
        return NumericEnum.valueOf(ImIdExistsType.class, value);
    }
}
