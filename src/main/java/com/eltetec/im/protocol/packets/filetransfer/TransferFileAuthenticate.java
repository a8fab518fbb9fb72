/*
 * Carries the file transfer authentication request, a secret key and a site string, registered
 * under TRANSFER_FILE_AUTH for protocol version 5 and later.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件传输认证包
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.TRANSFER_FILE_AUTH, minVer = 5)
public class TransferFileAuthenticate extends Packet {
    private String secretKey;
    private String site;

}
