/*
 * Serialises a batch of offline entries (messages, client receipts, synchronised
 * message-plus-receipt pairs and notifications) into one packet body, and splits long lists into
 * size-bounded batches. The body is a varint entry count, then each entry, then a more-flag byte.
 * Each entry is its kind byte followed by one or two embedded packets. Each embedded packet is its
 * packet type byte, a varint length, and a body holding the inner codec's output plus any
 * extensions. decode and encodeOfflinePacket mirror this layout, and split pre-encodes entries so
 * encode can copy their bytes without encoding them again.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息包
 */
@ImPacketCodec
public class OfflineMessagesCodec implements PacketCodec<OfflineMessages> {

	@Override
	public OfflineMessages decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
		OfflineMessages packet = new OfflineMessages();

		// A varint can decode as negative, so such a count is rejected before it drives the loop;
		// a count of zero yields an empty array, and only the trailing more-flag is then read.
		int messageCount = bodyBuffer.getVarint();
		if (messageCount < 0) {
			throw new CodecException("Invalid offline packets count");
		}
		List<OfflinePacket> packets = new ArrayList<>();
		for (int i = 0; i < messageCount; i++) {
			// Each entry starts with its kind byte, one of the OfflinePacket type constants; any
			// other value aborts the whole decode.
			int type = bodyBuffer.getByte();
			if (type == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
				PacketCodec codec = connectionContext.getPacketCodec(PacketTypes.MESSAGE);
				// The embedded packet's own type byte must name the expected packet type,
				// otherwise the stream is out of step and decoding stops.
				if (bodyBuffer.getByte() != PacketTypes.MESSAGE) {
					throw new CodecException("Not a message packets");
				}
				// The inner body is cut out by its length prefix and decoded from a separate
				// buffer, so the inner codec cannot read into the next entry.
				byte[] bytes = bodyBuffer.getPrefixedBytes();
				PacketBuffer newBuf = new PacketBuffer(bytes);
				Packet msg = (Packet) codec.decode(newBuf, connectionContext);
				// Bytes left after the inner codec finishes are the packet's extensions; the
				// encoder appends them only when at least one exists, so an empty remainder means
				// none.
				if (newBuf.hasRemaining()) {
					msg.getExtensions().decode(newBuf, connectionContext);
				}

				OfflineMessage offlineMessage = new OfflineMessage();
				offlineMessage.setMessage(msg);
				// Both version fields are set to the current connection's version, because the
				// entry layout carries no version of its own.
				offlineMessage.setIncomingProtocolVersion(connectionContext.getConnVersion());
				offlineMessage.setPacketProtocolVersion(connectionContext.getConnVersion());
				packets.add(offlineMessage);
			} else if (type == OfflinePacket.TYPE_CLIENT_RECEIPT) {
				PacketCodec codec = connectionContext.getPacketCodec(PacketTypes.MESSAGE_RECEIPT);
				if (bodyBuffer.getByte() != PacketTypes.MESSAGE_RECEIPT) {
					throw new CodecException("Not a message receipt packets");
				}
				byte[] bytes = bodyBuffer.getPrefixedBytes();
				PacketBuffer newBuf = new PacketBuffer(bytes);
				Packet msg = (Packet) codec.decode(newBuf, connectionContext);
				if (newBuf.hasRemaining()) {
					msg.getExtensions().decode(newBuf, connectionContext);
				}

				OfflineClientReceipt offlineReceipt = new OfflineClientReceipt();
				offlineReceipt.setMessageReceipt(msg);
				offlineReceipt.setIncomingProtocolVersion(connectionContext.getConnVersion());
				offlineReceipt.setPacketProtocolVersion(connectionContext.getConnVersion());
				packets.add(offlineReceipt);
			} else if (type == OfflinePacket.TYPE_SYNC_MESSAGE) {

				// A sync entry holds two embedded packets in a row: the message, then a receipt
				// slot that is present on the wire even when there is no receipt.
				PacketCodec codec = connectionContext.getPacketCodec(PacketTypes.MESSAGE);
				if (bodyBuffer.getByte() != PacketTypes.MESSAGE) {
					throw new CodecException("Not a message packets");
				}
				byte[] bytes = bodyBuffer.getPrefixedBytes();
				PacketBuffer newBuf = new PacketBuffer(bytes);
				Packet msg = (Packet) codec.decode(newBuf, connectionContext);
				if (newBuf.hasRemaining()) {
					msg.getExtensions().decode(newBuf, connectionContext);
				}
				SynchronizeMessage syncMessage = new SynchronizeMessage();
				syncMessage.setMessage(msg);

				// The receipt slot keeps the MESSAGE_RECEIPT type byte even when empty, matching
				// what encodeOfflinePacket writes for a null receipt.
				if (bodyBuffer.getByte() != PacketTypes.MESSAGE_RECEIPT) {
					throw new CodecException("Not a message receipt packets");
				}
				bytes = bodyBuffer.getPrefixedBytes();
				// A zero-length body marks the absence of a client receipt and maps back to null.
				if (bytes.length == 0) {
					syncMessage.setClientReceipt(null);
				} else {
					codec = connectionContext.getPacketCodec(PacketTypes.MESSAGE_RECEIPT);
					newBuf = new PacketBuffer(bytes);
					Packet mr = (Packet) codec.decode(newBuf, connectionContext);
					if (newBuf.hasRemaining()) {
						mr.getExtensions().decode(newBuf, connectionContext);
					}
					syncMessage.setClientReceipt(mr);
				}

				syncMessage.setIncomingProtocolVersion(connectionContext.getConnVersion());
				syncMessage.setPacketProtocolVersion(connectionContext.getConnVersion());
				packets.add(syncMessage);
			} else if (type == OfflinePacket.TYPE_NOTIFICATION) {
				PacketCodec codec = connectionContext.getPacketCodec(PacketTypes.NOTIFICATION);
				if (bodyBuffer.getByte() != PacketTypes.NOTIFICATION) {
					throw new CodecException("Not a notification packets");
				}
				byte[] bytes = bodyBuffer.getPrefixedBytes();
				PacketBuffer newBuf = new PacketBuffer(bytes);
				Packet msg = (Packet) codec.decode(newBuf, connectionContext);
				if (newBuf.hasRemaining()) {
					msg.getExtensions().decode(newBuf, connectionContext);
				}

				OfflineNotification offlineNotification = new OfflineNotification();
				offlineNotification.setNotification(msg);
				offlineNotification.setIncomingProtocolVersion(connectionContext.getConnVersion());
				offlineNotification.setPacketProtocolVersion(connectionContext.getConnVersion());
				packets.add(offlineNotification);
			} else {
				throw new CodecException("Unknown offline packets type");
			}
		}

		// Entries keep their wire order in the resulting array.
		packet.setMessages(packets.toArray(new OfflinePacket[packets.size()]));
		// Any positive trailing byte means further batches follow, which split sets on every batch
		// except the last.
		packet.setMore(bodyBuffer.getByte() > 0);

		return packet;
	}

	@Override
	public void encode(OfflineMessages packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
		// Pre-encoded bytes from split take priority: their stored count is written and the bytes
		// are copied as they are, so getMessages is not consulted in that case.
		if (packet.getMessageBytes() != null) {
			bodyBuffer.writeVarint(packet.getMessageCount());
			bodyBuffer.write(packet.getMessageBytes());
		} else {
			bodyBuffer.writeVarint(packet.getMessages().length);
			for (OfflinePacket offlinePacket : packet.getMessages()) {
				bodyBuffer.write(encodeOfflinePacket(offlinePacket, connectionContext));
			}
		}
		// The more-flag is written last, as 1 or 0, in both branches.
		bodyBuffer.writeByte(packet.hasMore() ? 1 : 0);
	}

	/**
	 * Produces the complete wire form of one entry, including its kind byte, so results can be
	 * concatenated directly after the entry count; a type matching none of the four constants
	 * yields only the kind byte.
	 */
	private static byte[] encodeOfflinePacket(OfflinePacket packet, ImConnectionContext connectionContext) {
		PacketBuffer buffer = new PacketBuffer();

		buffer.writeByte(packet.getType());
		if (packet.getType() == OfflinePacket.TYPE_OFFLINE_MESSAGE) {
			OfflineMessage offlineMessage = (OfflineMessage) packet;

			PacketBuffer bodyBuffer = new PacketBuffer();
			// The codec and the written type byte both come from the runtime class of the embedded
			// packet, so decode accepts the entry only when that class maps to
			// PacketTypes.MESSAGE.
			PacketCodec codec = connectionContext.getPacketCodec(offlineMessage.getMessage().getClass());
			codec.encode(offlineMessage.getMessage(), bodyBuffer, connectionContext);
			if (offlineMessage.getMessage().getExtensions().getExtensionCount() > 0) {
				offlineMessage.getMessage().getExtensions().encode(bodyBuffer, connectionContext);
			}

			buffer.writeByte(connectionContext.getPacketType(offlineMessage.getMessage().getClass()));
			// The body is built in its own buffer first so its length is known before the varint
			// prefix is written.
			byte[] body = bodyBuffer.toByteArray();
			buffer.writeVarint(body.length);
			buffer.write(body);
		} else if (packet.getType() == OfflinePacket.TYPE_CLIENT_RECEIPT) {
			OfflineClientReceipt offlineReceipt = (OfflineClientReceipt) packet;

			PacketBuffer bodyBuffer = new PacketBuffer();
			PacketCodec codec = connectionContext.getPacketCodec(offlineReceipt.getMessageReceipt().getClass());
			codec.encode(offlineReceipt.getMessageReceipt(), bodyBuffer, connectionContext);
			if (offlineReceipt.getMessageReceipt().getExtensions().getExtensionCount() > 0) {
				offlineReceipt.getMessageReceipt().getExtensions().encode(bodyBuffer, connectionContext);
			}

			buffer.writeByte(connectionContext.getPacketType(offlineReceipt.getMessageReceipt().getClass()));
			byte[] body = bodyBuffer.toByteArray();
			buffer.writeVarint(body.length);
			buffer.write(body);
		} else if (packet.getType() == OfflinePacket.TYPE_SYNC_MESSAGE) {
			SynchronizeMessage syncMessage = (SynchronizeMessage) packet;
			PacketBuffer bodyBuffer = new PacketBuffer();
			PacketCodec codec = connectionContext.getPacketCodec(syncMessage.getMessage().getClass());
			codec.encode(syncMessage.getMessage(), bodyBuffer, connectionContext);
			if (syncMessage.getMessage().getExtensions().getExtensionCount() > 0) {
				syncMessage.getMessage().getExtensions().encode(bodyBuffer, connectionContext);
			}

			buffer.writeByte(connectionContext.getPacketType(syncMessage.getMessage().getClass()));
			byte[] body = bodyBuffer.toByteArray();
			buffer.writeVarint(body.length);
			buffer.write(body);

			// A missing receipt is written as a MESSAGE_RECEIPT type byte with length 0, keeping
			// the two-packet layout the decoder expects.
			if (syncMessage.getClientReceipt() == null) {
				buffer.writeByte(PacketTypes.MESSAGE_RECEIPT);
				buffer.writeVarint(0);
			} else {
				bodyBuffer = new PacketBuffer();
				codec = connectionContext.getPacketCodec(syncMessage.getClientReceipt().getClass());
				codec.encode(syncMessage.getClientReceipt(), bodyBuffer, connectionContext);
				if (syncMessage.getClientReceipt().getExtensions().getExtensionCount() > 0) {
					syncMessage.getClientReceipt().getExtensions().encode(bodyBuffer, connectionContext);
				}

				buffer.writeByte(connectionContext.getPacketType(syncMessage.getClientReceipt().getClass()));
				body = bodyBuffer.toByteArray();
				buffer.writeVarint(body.length);
				buffer.write(body);
			}
		} else if (packet.getType() == OfflinePacket.TYPE_NOTIFICATION) {
			OfflineNotification offlineNotification = (OfflineNotification) packet;

			PacketBuffer bodyBuffer = new PacketBuffer();
			PacketCodec codec = connectionContext.getPacketCodec(offlineNotification.getNotification().getClass());
			codec.encode(offlineNotification.getNotification(), bodyBuffer, connectionContext);
			if (offlineNotification.getNotification().getExtensions().getExtensionCount() > 0) {
				offlineNotification.getNotification().getExtensions().encode(bodyBuffer, connectionContext);
			}

			buffer.writeByte(connectionContext.getPacketType(offlineNotification.getNotification().getClass()));
			byte[] body = bodyBuffer.toByteArray();
			buffer.writeVarint(body.length);
			buffer.write(body);
		}
		return buffer.toByteArray();
	}

	/**
	 * Groups entries into consecutive OfflineMessages batches whose pre-encoded entry bytes stay
	 * within 60,000 bytes, setting the more-flag on all but the last batch; an empty input gives
	 * an empty array. Example: three 25,000-byte entries give one batch of two entries (50,000
	 * bytes, more=true), then a batch holding the third entry (more=false).
	 */
	public static OfflineMessages[] split(OfflinePacket[] packets, ImConnectionContext connectionContext) {
		if (packets.length == 0) {
			return new OfflineMessages[0];
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		List<OfflineMessages> ret = new ArrayList<>();

		int encoded = 0;
		for (int i = 0; i < packets.length; i++) {
			byte[] bytes = encodeOfflinePacket(packets[i], connectionContext);
			// The limit covers only the concatenated entry bytes, not the count varint or the
			// more-flag that encode adds.
			if (buffer.size() + bytes.length > 60 * 1000) {
				// With nothing buffered yet, this one entry alone exceeds the limit and cannot fit
				// in any batch, so splitting fails.
				if (encoded == 0) {
					throw new CodecException("Cannot put a offline message int a packets");
				}

				// The current batch is closed before the entry that overflowed it, and that entry
				// then starts the fresh buffer.
				OfflineMessages messages = new OfflineMessages();
				messages.setMessageBytes(buffer.toByteArray());
				messages.setMessageCount(encoded);
				messages.setMore(true);
				ret.add(messages);

				encoded = 0;
				buffer = new ByteArrayOutputStream();
			}

			buffer.write(bytes, 0, bytes.length);
			encoded++;
		}
		// The final batch holds at least one entry because the input is non-empty, and it is the
		// only batch marked as having no more to follow.
		OfflineMessages messages = new OfflineMessages();
		messages.setMessageBytes(buffer.toByteArray());
		messages.setMessageCount(encoded);
		messages.setMore(false);
		ret.add(messages);

		return ret.toArray(new OfflineMessages[ret.size()]);
	}
}
