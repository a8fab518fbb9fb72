/*
 * Carries one UUID naming a notification; NotificationReceiptCodec writes and reads that UUID as
 * the whole body.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.UUID;

/**
 * 通知收到回执
 */
@ImPacket(value = PacketTypes.NOTIFICATION_RECEIPT, minVer = 5)
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class NotificationReceipt extends Packet {

    private UUID notificationId;
}
