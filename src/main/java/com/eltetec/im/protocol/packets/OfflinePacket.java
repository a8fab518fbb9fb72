/*
 * Base of the offline entry kinds, holding the fixed kind value that the codec writes as each
 * entry's kind byte, plus two protocol-version fields.
 */
package com.eltetec.im.protocol.packets;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class OfflinePacket {

	public static final int TYPE_OFFLINE_MESSAGE = 0;
	public static final int TYPE_CLIENT_RECEIPT = 2;
	public static final int TYPE_SYNC_MESSAGE = 1;
	public static final int TYPE_NOTIFICATION = 3;

	private final int type;

	public abstract long getPacketTime();

	private int incomingProtocolVersion;
	private int packetProtocolVersion;

	public OfflinePacket(int type) {
		this.type = type;
	}
}
