/*
 * Request packet whose only field is the instanceGxid to look up, registered as
 * GET_ALL_MY_SUB_NODE with minVer 5.
 */
package com.eltetec.im.protocol.packets.exchange;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import lombok.Data;

@Data
@ImPacket(value=PacketTypes.GET_ALL_MY_SUB_NODE,minVer=5)
public class GetAllMySubNodesPacket extends Packet{
	/**
	 * 拉取指定用户的所有下结点
	 */
	private String instanceGxid;
}
