/*
 * Holds the server's reply to a file transfer authentication request as a single result code,
 * registered under TRANSFER_FILE_AUTH_RESULT for version 5 and later.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 文件传输认证包-响应
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@ImPacket(value = PacketTypes.TRANSFER_FILE_AUTH_RESULT, minVer = 5)
public class TransferFileAuthenticateResult extends Packet {
    /**
     * 处理成功
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * 无效的key
     */
    public static final int RESULT_INVALID_SECRET_KEY = 1;

    /**
     * 未知异常
     */
    public static final int RESULT_ERROR = 2;


    /**
     * Expected to hold one of the RESULT_ constants above, all of which fit in the single byte the
     * codec puts on the wire.
     */
    private int result;
}
