/*
 * Represents a notification from one peer to one or more targets, carrying a type code, a
 * priority, a timestamp, an optional device id and a keyed attribute set whose accessors forward
 * to AttributeSupport. toByteArray frames the body produced by the registered NOTIFICATION codec
 * with a type byte and a varint length. fromBytes checks that framing before handing the body to
 * the same codec, so both directions need the connection context to supply it.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;
import com.eltetec.im.protocol.dto.NotificationInstance;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.UUID;

/**
 * 告知通知消息
 */
@ImPacket(value = PacketTypes.NOTIFICATION, minVer = 5)
@Getter
public class Notification extends PeerPacket {

    /**
     * NotificationCodec writes the type as a short, so values above 255 such as INIT_GROUP still
     * fit.
     */
    public interface Types {
        // 添加操作
        int ADD_CONTACT = 0;
        int ADD_GROUP = 1;
        int WAIT_ACCEPT_CONTACT = 2;
        int ADD_GROUP_MEMBER = 3;
        // 移除操作
        int REMOVE_GROUP = 4;
        int REMOVE_GROUP_MEMBER = 5;
        int REMOVE_CONTACT = 6;
        // 更新操作
        int UPDATE_GROUP_MEMBER_REMARK = 7;
        int UPDATE_GROUP_INFO = 8;
        int UPDATE_CONTACT_NICK_NAME = 9;
        int UPDATE_CONTACT_PHOTO = 10;
        int UPDATE_CONTACT_PERSONAL_INFO = 11;
        // 初始化操作
        int INIT_CONTACT_PROFILE = 254;
        // 初始化所有联系人
        int INIT_CONTACT = 255;
        // 初始化组
        int INIT_GROUP = 256;
    }

    /**
     * Priority travels as a single byte in NotificationCodec.
     */
    public static final int PRIORITY_TOP = 0;

    public static final int PRIORITY_HIGH = 10;

    public static final int PRIORITY_NORMAL = 100;

    public static final int PRIORITY_LOW = 200;

    private AttributeSupport attributes = new AttributeSupport();

    /**
     * Each NotificationInstance built by the setters keeps a back reference to this notification;
     * the codec writes a count of zero when this is null.
     */
    private NotificationInstance[] targets;

    @Setter
    private int priority = PRIORITY_NORMAL;

    @Setter
    private int type;

    /**
     * Defaults to construction time; decodeRest overwrites it with the value read from the wire.
     */
    @Setter
    private long time = System.currentTimeMillis();

    @Setter
    private UUID deviceId;

    public int getCount() {
        return attributes.getCount();
    }

    public byte[] getByteArrayAttribute(int key) {
        return attributes.getByteArrayAttribute(key);
    }

    public Integer getByteAttribute(int key) {
        return attributes.getByteAttribute(key);
    }

    public Integer getShortAttribute(int key) {
        return attributes.getShortAttribute(key);
    }

    public Integer getIntAttribute(int key) {
        return attributes.getIntAttribute(key);
    }

    public Long getLongAttribute(int key) {
        return attributes.getLongAttribute(key);
    }

    public String getStringAttribute(int key) {
        return attributes.getStringAttribute(key);
    }

    public void setByteAttribute(int key, int value) {
        attributes.setByteAttribute(key, value);
    }

    public void setShortAttribute(int key, int value) {
        attributes.setShortAttribute(key, value);
    }

    public void setIntAttribute(int key, int value) {
        attributes.setIntAttribute(key, value);
    }

    public void setLongAttribute(int key, long value) {
        attributes.setLongAttribute(key, value);
    }

    public void setStringAttribute(int key, String value) {
        attributes.setStringAttribute(key, value);
    }

    public void setByteArrayAttribute(int key, byte[] bytes) {
        attributes.setByteArrayAttribute(key, bytes);
    }

    public void setByteArrayAttributeAndGzip(int key, byte[] bytes) {
        attributes.setByteArrayAttributeAndGzip(key, bytes);
    }

    public void removeAttribute(int key) {
        attributes.removeAttribute(key);
    }

    /**
     * The body is encoded into its own buffer first because its length must be written before it.
     * Example: a 40-byte body becomes the type byte, one varint byte for 40, then the 40 bytes, 42
     * in all.
     */
    public byte[] toByteArray(ImConnectionContext connectionContext) {
        PacketBuffer bodyBuffer = new PacketBuffer();
        PacketCodec packetCodec = connectionContext.getPacketCodec(PacketTypes.NOTIFICATION);
        packetCodec.encode(this, bodyBuffer, connectionContext);

        PacketBuffer buffer = new PacketBuffer();
        buffer.writeByte(PacketTypes.NOTIFICATION);
        buffer.writeVarint(bodyBuffer.remaining());
        buffer.write(bodyBuffer.toByteArray());

        return buffer.toByteArray();
    }

    public void setTargets(NotificationInstance[] targets) {
        this.targets = targets;
    }

    public void setTarget(String target) {
        targets = new NotificationInstance[1];
        targets[0] = new NotificationInstance(this, target);
    }

    /**
     * Builds one NotificationInstance per string in list order; an empty list gives an empty
     * array, not null.
     */
    public void setTargets(List<String> list) {
        NotificationInstance[] targetArray = new NotificationInstance[list.size()];
        for (int i = 0; i < list.size(); i++) {
            targetArray[i] = new NotificationInstance(this, list.get(i));
        }
        this.targets = targetArray;
    }

    /**
     * Only WAIT_ACCEPT_CONTACT counts as one-time.
     */
    public boolean isOneTime() {
        return type == Types.WAIT_ACCEPT_CONTACT;
    }

    /**
     * The copy gets new PeerId objects for from and to and the same type, time and priority, but
     * its targets and deviceId stay null.
     */
    public Notification getCopy() {
        Notification notification = new Notification();
        notification.setFrom(new PeerId(getFrom()));
        notification.setTo(new PeerId(getTo()));
        notification.setType(getType());
        notification.setTime(getTime());
        notification.setPriority(getPriority());
        notification.attributes = attributes.getCopy();
        return notification;
    }

    /**
     * Reverses toByteArray: the first byte must be NOTIFICATION and the varint must equal the
     * bytes left after it, or CodecException is thrown.
     */
    public static Notification fromBytes(byte[] notificationBytes, ImConnectionContext connectionContext) {
        PacketCodec packetCodec = connectionContext.getPacketCodec(PacketTypes.NOTIFICATION);

        PacketBuffer buffer = new PacketBuffer(notificationBytes);
        int typeByteInBuffer = buffer.getByte();
        if (typeByteInBuffer != PacketTypes.NOTIFICATION) {
            throw new CodecException("Not a notification packets");
        }

        int varintLength = buffer.getVarint();
        // Example: a 42-byte array with a one-byte varint must declare 42 - 1 - 1 = 40.
        if (varintLength != notificationBytes.length - 1 - PacketBuffer.computeRawVarint32Size(varintLength)) {
            throw new CodecException("Not a valid packets");
        }

        return (Notification) packetCodec.decode(buffer, connectionContext);
    }
}
