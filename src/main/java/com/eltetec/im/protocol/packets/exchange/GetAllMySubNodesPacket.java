package com.eltetec.im.protocol.packets.exchange;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.anno.ImPacket;

import lombok.Data;

/**
 * Without callSuper, Lombok equality compares only instanceGxid and ignores inherited Packet
 * fields.
 */
@Data
@ImPacket(value=236,minVer=5)
public class GetAllMySubNodesPacket extends Packet{
	/**
	 * 拉取指定用户的所有下结点
	 */
	private String instanceGxid;
}
