package com.eltetec.im.protocol.constant.nenum;

import com.eltetec.im.protocol.constant.NumericEnum;

/**
 * Typed file server kinds 1 to 7 on NumericEnum. Each kind also carries a chat flag, fixed when
 * its static field is built. valueOf(int) passes FileServerType.class to the shared NumericEnum
 * lookup, so the flag can be read after decoding a number.
 */
public final class FileServerType extends NumericEnum {
    
    public static final FileServerType SINGLE_CHAT = new FileServerType(1, true);
    
    public static final FileServerType GROUP_CHAT = new FileServerType(2, true);
    
    public static final FileServerType FLOW_CHAT = new FileServerType(3, true);

    public static final FileServerType NON_FLOW_BIZ = new FileServerType(4, false);

    public static final FileServerType ARTICLE = new FileServerType(5, false);

    public static final FileServerType GX_ZOOM = new FileServerType(6, false);

    public static final FileServerType CLOUD_DRIVE = new FileServerType(7, false);
    
    /**
     * Set only in the constructor. It is true for SINGLE_CHAT, GROUP_CHAT and FLOW_CHAT (1 to 3)
     * and false for 4 to 7.
     */
    private boolean isChat;
    
    private FileServerType(int value, boolean isChat) {
        super(value);
        this.isChat = isChat;
    }

    public static FileServerType valueOf(int value) {
        return NumericEnum.valueOf(FileServerType.class, value);
    }

    public boolean isChat() {
        return isChat;
    }
    
}
