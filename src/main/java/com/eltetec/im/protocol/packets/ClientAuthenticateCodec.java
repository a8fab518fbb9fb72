/*
 * Decodes and encodes the body of a ClientAuthenticate packet as a fixed sequence of fields, read
 * and written in the same order. The sequence is two UUIDs, the user id, version code, client
 * type, several strings and the network type. An optional iOS block follows, then the kick-out
 * flag, org id and ent-check flag. The iOS block appears only when the client type equals
 * ImClientType.IOS, so both methods depend on the client type value that comes before it. Any
 * change to one method must be mirrored in the other, or every later field is read from the wrong
 * position.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.anno.ImPacketCodec;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.constant.ImClientType;

@ImPacketCodec
public class ClientAuthenticateCodec implements PacketCodec<ClientAuthenticate> {

    @Override
    public ClientAuthenticate decode(PacketReaderBuffer bodyBuffer, ImConnectionContext connectionContext) {
        ClientAuthenticate ret = new ClientAuthenticate();
        ret.setTokenId(bodyBuffer.getUUID());
        ret.setDeviceId(bodyBuffer.getUUID());
        ret.setUserId(bodyBuffer.getString());
        ret.setClientVersionCode(bodyBuffer.getShort());
        // The client type is read here, ahead of the conditional block below that tests it, so
        // this read must stay before that check.
        ret.setClientType(bodyBuffer.getByte());
        ret.setClientVersionName(bodyBuffer.getString());
        ret.setGxSdkVersion(bodyBuffer.getString());
        ret.setAppKey(bodyBuffer.getString());
        ret.setAppId(bodyBuffer.getString());
        ret.setDeviceName(bodyBuffer.getString());
        ret.setDeviceOsVersion(bodyBuffer.getString());
        ret.setSystemVersion(bodyBuffer.getString());
        ret.setNetworkType(bodyBuffer.getByte());
        // client type 2 carries iOS push data
        if (ret.getClientType() == ImClientType.IOS) {
            ret.setIosDeviceToken(bodyBuffer.getString());
            ret.setDevIOSDevice(bodyBuffer.getBool());
        }
        ret.setKickOut(bodyBuffer.getBool());
        ret.setOrgId(bodyBuffer.getString());
        ret.setEntCheck(bodyBuffer.getBool());
        return ret;
    }

    @Override
    public void encode(ClientAuthenticate packet, PacketWriterBuffer bodyBuffer, ImConnectionContext connectionContext) {
        // The first fields on the wire are the token id and the device id, each written as a UUID,
        // in the same order decode reads them.
        bodyBuffer.writeUUID(packet.getTokenId());
        bodyBuffer.writeUUID(packet.getDeviceId());
        bodyBuffer.writeString(packet.getUserId());
        bodyBuffer.writeShort(packet.getClientVersionCode());
        bodyBuffer.writeByte(packet.getClientType());
        bodyBuffer.writeString(packet.getClientVersionName());
        bodyBuffer.writeString(packet.getGxSdkVersion());
        bodyBuffer.writeString(packet.getAppKey());

        bodyBuffer.writeString(packet.getAppId());
        bodyBuffer.writeString(packet.getDeviceName());
        bodyBuffer.writeString(packet.getDeviceOsVersion());
        bodyBuffer.writeString(packet.getSystemVersion());
        bodyBuffer.writeByte(packet.getNetworkType());

        // This is the same condition decode uses. If these two writes were skipped for an iOS
        // packet, or added for another type, the reader would misread every field after this
        // point.
        if (packet.getClientType() == ImClientType.IOS) {
            bodyBuffer.writeString(packet.getIosDeviceToken());
            bodyBuffer.writeBool(packet.isDevIOSDevice());
        }
        bodyBuffer.writeByte(packet.isKickOut() ? 1 : 0);
        bodyBuffer.writeString(packet.getOrgId());
        bodyBuffer.writeBool(packet.isEntCheck());
    }
}
