/*
 * Result packet for GET_ALL_MY_SUB_NODE_RESULT carrying the looked-up instanceGxid, one of the
 * RET_ result codes and the list of relation DTOs found.
 */
package com.eltetec.im.protocol.packets.exchange;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.dto.ImRelationDto;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * 如果resultCode等于1表示：用户不存在或者不属于该服务器；
 * 如果resultCode等于2表示：系统其他错误
 */
@Data
@ImPacket(value=PacketTypes.GET_ALL_MY_SUB_NODE_RESULT,minVer=5)
public class GetAllMySubNodesResult extends Packet{
	public static final int RET_SUCCESS=0;
	public static final int RET_ERROR_NOT_FOUND_INSTANCE=1;
	public static final int RET_ERROR_OTHER=2;
	
	private String instanceGxid;
	private int resultCode;
	/**
	 * Defaults to an immutable empty list rather than null, so adding to the default throws; set a
	 * new list instead.
	 */
	private List<ImRelationDto> allSubNodes=Collections.emptyList();
}
