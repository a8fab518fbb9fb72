/*
 * Identifies an exchange node by type, id and platform id, and reads or writes it from a packet
 * buffer. On the wire it is a type byte, then the id string only when the type is non-negative,
 * then the platform id string. equals and hashCode compare all three fields.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Objects;

@ToString
public class ExchangeNodeId {

	@Getter
	@Setter
	private int nodeType;

	@Getter
	@Setter
	private String nodeId;

	@Getter
	@Setter
	private String platformId;

	public ExchangeNodeId(String nodeId, int nodeType) {
		// The platform id defaults to the empty string.
		this(nodeId, nodeType, "");
	}

	public ExchangeNodeId(String nodeId, int nodeType, String platformId) {
		this.nodeId = nodeId;
		this.nodeType = nodeType;
		this.platformId = platformId;
	}

	public static ExchangeNodeId decode(PacketReaderBuffer buffer) {
		int nodeType = buffer.getByte();
		// A negative type carries no id on the wire, so it decodes with a null nodeId, mirroring
		// encode.
		String nodeId = nodeType >= 0 ? buffer.getString() : null;
		String platformId = buffer.getString();

		return new ExchangeNodeId(nodeId, nodeType, platformId);
	}


	public void encode(PacketWriterBuffer buffer) {
		buffer.writeByte(nodeType);
		if (nodeType >= 0) {
			buffer.writeString(nodeId);
		}
		buffer.writeString(platformId);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ExchangeNodeId that = (ExchangeNodeId) o;
		return nodeType == that.nodeType
				&& Objects.equals(nodeId, that.nodeId)
				&& Objects.equals(platformId, that.platformId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(nodeType, nodeId, platformId);
	}
}
