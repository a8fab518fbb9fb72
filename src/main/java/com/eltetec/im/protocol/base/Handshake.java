/*
 * Handshake packet body holding the protocol version and the connection type, tagged with the
 * HANDSHAKE packet type; equality also includes the fields of Packet.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.HANDSHAKE, minVer = 5)
public class Handshake extends Packet {

	//协议版本
	@Setter
	@Getter
	private int version;

	//连接类型
	@Setter
	@Getter
	private int connectionType;
}
