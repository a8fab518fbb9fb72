/*
 * Wraps a notification packet as an offline entry of kind TYPE_NOTIFICATION, whose getPacketTime
 * is always zero.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OfflineNotification extends OfflinePacket {

	private Packet notification;

	@Override
	public long getPacketTime() {
		return 0;
	}

	public OfflineNotification() {
		super(TYPE_NOTIFICATION);
	}
}
