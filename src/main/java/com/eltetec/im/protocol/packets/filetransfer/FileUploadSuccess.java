/*
 * Result packet for TRANSFER_FILE_COMPLETE_RESULT carrying a string file id and an optional
 * embedded PeerPacket.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacket;

import lombok.Data;

@Data
@ImPacket(value=PacketTypes.TRANSFER_FILE_COMPLETE_RESULT,minVer=5)
public class FileUploadSuccess extends Packet{
	private String fileId;
	private PeerPacket packet;
}
