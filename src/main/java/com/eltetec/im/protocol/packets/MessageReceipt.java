/*
 * A delivery receipt for one message id. It records the direction (way), success or failure, and a
 * receive time that MessageReceiptCodec sends only for WAY_CLIENT_TO_CLIENT. equals and hashCode
 * combine the superclass result with all four fields, and canEqual makes equality symmetric with
 * subclasses.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

/**
 * 消息回执数据包
 */
@ImPacket(value = PacketTypes.MESSAGE_RECEIPT, minVer = 5)
public class MessageReceipt extends Packet {
	//消息投递成功
	public static final int STATUS_SUCCESS = 0;
	//消息投递失败
	public static final int STATUS_FAILED = 1;
	// ##################
	// # 以下是way字段值 #
	// ##################
	public static final int WAY_SERVER_TO_CLIENT = 0;//服务端到客户端回执
	
	public static final int WAY_CLIENT_TO_SERVER = 1;//客户端到服务端回执
	 
	public static final int WAY_CLIENT_TO_CLIENT = 2;//客户端到客户端回执
	
	public static final int WAY_CLIENT_TO_CLIENT_CONFIRM = 3;//客户端到客户端回执确认
	
	public static final int WAY_SYNC_MESSAGE_CONFIRM = 4;//同步消息确认
	
	
	public static final int WAY_ALL_OFFLINE_CONFIRM = 6;//全部离线消息确认

	/**
	 * 消息id
	 */
	private UUID messageId;
	/**
	 * 回执方向：服务端到客户端回执，客户端到服务端回执
	 */
	private int way = WAY_SERVER_TO_CLIENT;
	/**
	 * 回执状态
	 */
	private int status = STATUS_SUCCESS;
	/**
	 * 消息到达时间，仅在way为WAY_CLIENT_TO_CLIENT时编码
	 */
	private long receivedTime;

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	/**
	 * Only carried on the wire when way is WAY_CLIENT_TO_CLIENT. For other ways, a decoded receipt
	 * leaves this at 0.
	 */
	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	/**
	 * The codec sends only one failure bit, set for any status above 0, so any non-zero status
	 * comes back as STATUS_FAILED after a round trip.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The codec keeps only the low 7 bits, so way must fit in 0..127.
	 */
	public void setWay(int way) {
		this.way = way;
	}

	@Override
	public String toString() {
		return "MessageReceipt(messageId=" + this.getMessageId() + ", way=" + this.getWay() + ", status="
				+ this.getStatus() + ", receivedTime=" + this.getReceivedTime() + ")";
	}

	protected boolean canEqual(Object other) {
		return other instanceof MessageReceipt;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof MessageReceipt))
			return false;
		MessageReceipt other = (MessageReceipt) o;
		// Asking the other object's canEqual keeps equality symmetric when one side is a subclass.
		if (!other.canEqual(this))
			return false;
		if (!super.equals(o))
			return false;
		Object this$messageId = this.getMessageId();
		Object other$messageId = other.getMessageId();
		if (this$messageId == null ? other$messageId != null : !this$messageId.equals(other$messageId))
			return false;
		if (this.getWay() != other.getWay())
			return false;
		if (this.getStatus() != other.getStatus())
			return false;
		return this.getReceivedTime() == other.getReceivedTime();
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = super.hashCode();
		Object $messageId = this.getMessageId();
		// A null message id contributes the constant 43, so two receipts without ids hash the same
		// in this term.
		result = result * PRIME + ($messageId == null ? 43 : $messageId.hashCode());
		result = result * PRIME + this.getWay();
		result = result * PRIME + this.getStatus();
		long $receivedTime = this.getReceivedTime();
		// XOR-ing the high 32 bits into the low ones lets both halves of the time affect the hash.
		result = result * PRIME + (int) ($receivedTime >>> 32 ^ $receivedTime);
		return result;
	}

	public UUID getMessageId() {
		return this.messageId;
	}

	public int getWay() {
		return this.way;
	}

	public int getStatus() {
		return this.status;
	}

	public long getReceivedTime() {
		return this.receivedTime;
	}
}
