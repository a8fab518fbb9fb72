package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Message delivery states on NumericEnum: 0 means the server received the message, and 1 means a
 * client receipt arrived. valueOf(int) passes MessageState.class to the shared lookup.
 */
public final class MessageState extends NumericEnum {
    public final static MessageState SERVER_RECEIVED = new MessageState(0);
    
    public final static MessageState CLIENT_RECEIPT_RECEIVED = new MessageState(1);

    private MessageState(int value) {
        super(value);
    }

    public static MessageState valueOf(int value) {
        return NumericEnum.valueOf(MessageState.class, value);
    }
}
