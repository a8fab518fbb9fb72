/*
 * Models a chat message packet whose addresses come from PeerPacket. Besides its fixed fields
 * (message type, business type, arrival time, body) it holds a sparse set of values in
 * AttributeSupport, keyed by the small integer indices declared here, plus extension packets. The
 * boolean flag methods map true or false onto whether a byte attribute is present. toByteArray
 * frames a message as a command byte, a varint length, and then the codec-encoded body followed by
 * the extensions; fromBytes checks that framing and reverses it. Both directions look up the
 * MESSAGE codec from the connection context, so the context must have one registered.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.EmbedPacket;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;

import java.util.UUID;

/**
 * 消息数据包
 */
@ImPacket(value = PacketTypes.MESSAGE, minVer = 5)
public class Message extends PeerPacket {
	/**
	 * Keys into the attribute set. For the flag indices 0, 7, 8 and 9 only the presence of a value
	 * is ever tested, so the stored byte does not matter.
	 */
	private static final int ATTR_OFFLINE = 0;
	private static final int ATTR_SENDER = 1;
	private static final int ATTR_SENDER_NAME = 2;
	public static final int ATTR_SENDER_ORG_ID = 3;
	public static final int ATTR_ORG_SHORT_NAME = 4;
	public static final int ATTR_PLATFORM_ID = 5;
	private static final int ATTR_ORIGIN_MESSAGE_ID = 6;
	private static final int ATTR_HISTORY_MESSAGE = 7;
	private static final int ATTR_RECEIVED = 8;
	private static final int ATTR_SYNC_TO_SENDER = 9;
	public static final int ATTR_MSG_ORG_ID = 10;

	//文件相关的属性
	public static final int ATTR_FILE_NAME = 33;
	public static final int ATTR_FILE_SIZE = 34;
	public static final int ATTR_FILE_MIME_TYPE = 35;
	public static final int ATTR_FILE_SESSION_ID = 36;
	public static final int ATTR_FILE_IMG_SNAPSHOT = 37;
	
	//文件hashcode属性
	public static final int ATTR_FILE_HASH = 260;
	//文件是否需要从其他即时通讯系统下载
	public static final int ATTR_FILE_NEED_DOWNLOAD_FROM_OTHER_IM =261;

	/**
	 * MessageCodec does not write this field. clone carries it over, but getCopy does not.
	 */
	private UUID fromDeviceId;
	/**
	 * 属性列表
	 */
	private AttributeSupport attributes = new AttributeSupport();

	/**
	 * 消息类型:聊天消息、群聊消息、系统类型消息, 最多只能0～7
	 */
	private int messageType = 0;
	/**
	 * 消息到达时间
	 */
	private long arrivedTime = System.currentTimeMillis();
	/**
	 * 消息业务类型
	 */
	private int businessType = 0;
	/**
	 * 消息体
	 */
	private String messageBody = "";
	/**
	 * 获取来自设备信息
	 * 
	 * @return
	 */
	public UUID getFromDeviceId() {
		return fromDeviceId;
	}
	/**
	 * 设置来自的设备信息
	 * 
	 * @param fromDeviceId
	 */
	public void setFromDeviceId(UUID fromDeviceId) {
		this.fromDeviceId = fromDeviceId;
	}
	/**
	 * 克隆，包含扩展字段
	 */
	@Override
	public Packet clone() {
		// Starts from getCopy, then adds the id, the device id and the extensions that getCopy
		// leaves out. The same EmbedPacket instances are handed to the copy's extension set.
		Message copyPacket = this.getCopy();
		copyPacket.setFromDeviceId(fromDeviceId);
		copyPacket.setId(this.getId());
		for (EmbedPacket ext : this.getExtensions().getAllExtensions().values()) {
			copyPacket.getExtensions().addExtension(ext);
		}
		return copyPacket;
	}

	/**
	 * 复制对象，只复制标准字段（即不包含id和扩展字段）
	 * 
	 * @return
	 */
	public Message getCopy() {
		Message copyPacket = new Message();
		// The copy gets new PeerId objects built from the originals rather than the same
		// references.
		copyPacket.setFrom(new PeerId(this.getFrom()));
		copyPacket.setTo(new PeerId(this.getTo()));
		copyPacket.setArrivedTime(this.getArrivedTime());
		copyPacket.setMessageBody(this.getMessageBody());
		copyPacket.setMessageType(this.getMessageType());
		copyPacket.setBusinessType(this.getBusinessType());
		// The attribute set is replaced with attributes.getCopy() rather than shared between the
		// two messages.
		copyPacket.attributes = this.attributes.getCopy();
		return copyPacket;
	}

	/**
	 * 是否离线消息
	 * 
	 * @return
	 */
	public boolean isOfflineMessage() {
		// Any stored value counts, so a flag stored as 0 still reads as true.
		return getByteAttribute(ATTR_OFFLINE) != null;
	}

	/**
	 * 设置离线消息标志
	 * 
	 * @param offlineMessage
	 */
	public void setOfflineMessage(boolean offlineMessage) {
		// True stores 1 and false removes the entry, so a message that never had this set reads as
		// not offline.
		if (offlineMessage) {
			setByteAttribute(ATTR_OFFLINE, 1);
		} else {
			removeAttribute(ATTR_OFFLINE);
		}
	}

	/**
	 * 是否历史消息
	 * 
	 * @return
	 */
	public boolean isHistoryMessage() {
		return getByteAttribute(ATTR_HISTORY_MESSAGE) != null;
	}

	/**
	 * 设置历史消息标志
	 * 
	 * @param historyMessage
	 */
	public void setHistoryMessage(boolean historyMessage) {
		if (historyMessage) {
			setByteAttribute(ATTR_HISTORY_MESSAGE, 1);
		} else {
			removeAttribute(ATTR_HISTORY_MESSAGE);
		}
	}

	/**
	 * 获取发送者
	 * 
	 * @return
	 */
	public String getSender() {
		return getStringAttribute(ATTR_SENDER);
	}

	/**
	 * 设置发送者
	 * 
	 * @param sender
	 */
	public void setSender(String sender) {
		setStringAttribute(ATTR_SENDER, sender);
	}

	/**
	 * 获取发送者名字
	 * 
	 * @return
	 */
	public String getSenderName() {
		return getStringAttribute(ATTR_SENDER_NAME);
	}

	/**
	 * 设置发送者名字
	 * 
	 * @param senderName
	 */
	public void setSenderName(String senderName) {
		setStringAttribute(ATTR_SENDER_NAME, senderName);
	}

	/**
	 * 获取原始消息id
	 * 
	 * @return
	 */
	public String getOriginMessageId() {
		return getStringAttribute(ATTR_ORIGIN_MESSAGE_ID);
	}

	/**
	 * 设置原始消息id
	 * 
	 * @param messageId
	 */
	public void setOriginMessageId(String messageId) {
		setStringAttribute(ATTR_ORIGIN_MESSAGE_ID, messageId);
	}

	/**
	 * 设置是否同步至发信者，true：同步至发信者；false：不同步至发信者
	 * 
	 * @param synchronizeToSender
	 */
	public void setSynchronizeToSender(boolean synchronizeToSender) {
		// The logic is inverted: a present attribute means do not synchronize. A fresh message
		// therefore reports isSynchronizeToSender() as true.
		if (!synchronizeToSender) {
			setByteAttribute(ATTR_SYNC_TO_SENDER, 1);
		} else {
			removeAttribute(ATTR_SYNC_TO_SENDER);
		}
	}

	/**
	 * 设置接收者是否已回执
	 * 
	 * @param received
	 */
	public void setReceived(boolean received) {
		// The value 0 is stored, but isReceived tests only presence, so this still reads back as
		// true.
		if (received) {
			setByteAttribute(ATTR_RECEIVED, 0);
		} else {
			removeAttribute(ATTR_RECEIVED);
		}
	}

	/**
	 * 获取接收者是否已回执
	 * 
	 * @return
	 */
	public boolean isReceived() {
		return getByteAttribute(ATTR_RECEIVED) != null;
	}

	/**
	 * 是否同步至发信者
	 * 
	 * @return
	 */
	public boolean isSynchronizeToSender() {
		// Null, meaning the attribute is absent, maps to true, which matches the inverted storage
		// in setSynchronizeToSender.
		return getByteAttribute(ATTR_SYNC_TO_SENDER) == null;
	}

	/**
	 * These typed getters and setters all delegate to the AttributeSupport by index. Callers in
	 * this class treat a null from a getter as an absent attribute.
	 */
	public byte[] getByteArrayAttribute(int attrIndex) {
		return attributes.getByteArrayAttribute(attrIndex);
	}

	public Integer getByteAttribute(int attrIndex) {
		return attributes.getByteAttribute(attrIndex);
	}

	public Integer getShortAttribute(int attrIndex) {
		return attributes.getShortAttribute(attrIndex);
	}

	public Integer getIntAttribute(int attrIndex) {
		return attributes.getIntAttribute(attrIndex);
	}

	public Long getLongAttribute(int attrIndex) {
		return attributes.getLongAttribute(attrIndex);
	}

	public String getStringAttribute(int attrIndex) {
		return attributes.getStringAttribute(attrIndex);
	}

	public void setByteAttribute(int attrIndex, int value) {
		attributes.setByteAttribute(attrIndex, value);
	}

	public void setShortAttribute(int attrIndex, int value) {
		attributes.setShortAttribute(attrIndex, value);
	}

	public void setIntAttribute(int attrIndex, int value) {
		attributes.setIntAttribute(attrIndex, value);
	}

	public void setLongAttribute(int attrIndex, long value) {
		attributes.setLongAttribute(attrIndex, value);
	}

	public void setStringAttribute(int attrIndex, String value) {
		attributes.setStringAttribute(attrIndex, value);
	}

	public void setByteArrayAttribute(int attrIndex, byte[] value) {
		attributes.setByteArrayAttribute(attrIndex, value);
	}

	public void removeAttribute(int attrIndex) {
		attributes.removeAttribute(attrIndex);
	}

	//消息类型：聊天消息、群聊消息、系统类型消息
	public static final int MSG_TYPE_CHAT = 0;
	public static final int MSG_TYPE_GROUP_CHAT = 1;
	public static final int MSG_TYPE_SYSTEM = 2;

	/**
	 * Must stay within 0..7, because MessageCodec packs it into the low 3 bits of a byte it shares
	 * with businessType.
	 */
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public long getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(long arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public AttributeSupport getAttributes() {
		return attributes;
	}

	public boolean isFromClientPeer() {
		// A system message never counts as coming from a client. Otherwise the sender must have an
		// empty component id; a null component id gives false here.
		return this.messageType != MSG_TYPE_SYSTEM && "".equals(this.getFrom().getComponentId());
	}

	public boolean isToClientPeer() {
		return "".equals(this.getTo().getComponentId());
	}

	/**
	 * 转换为二进制数据：命令字节、消息体长度、消息体（含扩展字段）
	 * @param connectionContext
	 * @return
	 */
	public byte[] toByteArray(ImConnectionContext connectionContext) {
		// The body is encoded into its own buffer first, so its length is known before the header
		// is written.
		PacketBuffer fullBodyBuffer = new PacketBuffer();
		PacketBuffer bodyBuffer = new PacketBuffer();

		PacketCodec packetCodec = connectionContext.getPacketCodec(PacketTypes.MESSAGE);
		packetCodec.encode(this, bodyBuffer, connectionContext);
		// Extensions follow the codec fields inside the counted body, which is why fromBytes
		// decodes them only when bytes remain.
		this.getExtensions().encode(bodyBuffer, connectionContext);

		//写命令
		fullBodyBuffer.writeByte(PacketTypes.MESSAGE);

		//写长度信息
		fullBodyBuffer.writeVarint(bodyBuffer.remaining());

		// Example: a 200-byte body needs a 2-byte varint, so the array is 1 + 2 + 200 = 203 bytes.
		fullBodyBuffer.write(bodyBuffer.toByteArray());
		return fullBodyBuffer.toByteArray();
	}

	/**
	 * 是否为当前人直接发送的消息
	 * @param userId
	 * @return
	 */
	public boolean isFromMe(String userId) {
		// Unlike isFromClientPeer, this also accepts a null component id, and it requires the
		// sender id to equal userId.
		return (this.getFrom().getComponentId() == null || this.getFrom().getComponentId().length() == 0)
				&& this.getFrom().getId().equals(userId);
	}

	/**
	 * 将二进制数据转换为Message数据包
	 * @param content
	 * @param connectionContext
	 * @return
	 */
	public static Message fromBytes(byte[] content, ImConnectionContext connectionContext) {
		PacketCodec packetCodec = connectionContext.getPacketCodec(PacketTypes.MESSAGE);
		PacketBuffer fullBodyBuffer = new PacketBuffer(content);

		// The first byte must be the MESSAGE command; anything else is rejected before the length
		// is read.
		if (fullBodyBuffer.getByte() != PacketTypes.MESSAGE) {
			throw new CodecException("Not a message packets");
		}
		//读取消息体长度
		int length = fullBodyBuffer.getVarint();
		// 判断消息是否完整
		if (length != (content.length - 1 - PacketBuffer.computeRawVarint32Size(length))) {
			// Thrown when the declared length does not equal the bytes left after the command byte
			// and the varint. For example, 203 bytes with length 200 in a 2-byte varint passes
			// (203 - 1 - 2 = 200), while a truncated or padded array fails.
			throw new CodecException("Not a valid packets");
		}

		// The codec registered for MESSAGE must return a Message, or this cast throws.
		Message message = (Message) packetCodec.decode(fullBodyBuffer, connectionContext);
		if (fullBodyBuffer.hasRemaining()) {
			message.getExtensions().decode(fullBodyBuffer, connectionContext);
		}

		return message;

	}

}
