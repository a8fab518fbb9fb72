/*
 * Request packet naming one file by its UUID, registered under the GET_FILE_INFO type with minVer
 * 5; Lombok generates accessors and an equality that includes superclass fields.
 */
package com.eltetec.im.protocol.packets.backbone.im2im;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
@ImPacket(value=PacketTypes.GET_FILE_INFO,minVer=5)
public class GetFileInfoPacket extends Packet{
	
	private UUID fileId;

}
