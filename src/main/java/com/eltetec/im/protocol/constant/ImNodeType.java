/*
 * Integer codes for the kind of node in the IM network, from UNKNOWN at -1 to file transfer at 5.
 * Internal use is 255.
 */
package com.eltetec.im.protocol.constant;

public interface ImNodeType {

    public static final int UNKNOWN = -1;
    public static final int CLIENT = 0;
    public static final int COMPONENT = 1;
    public static final int ACCESS_IM_SERVER = 2;
    public static final int CORE_IM_SERVER = 3;
    public static final int BACKBONE_IM_SERVER = 4;
    public static final int FILE_TRANSFER_SERVER = 5;
    public static final int INNER_SERVER = 255; // 内部使用
}
