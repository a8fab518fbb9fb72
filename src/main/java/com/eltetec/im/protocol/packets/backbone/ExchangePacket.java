/*
 * Wraps any packet with source and destination node ids and the protocol version it arrived with,
 * so that it can be forwarded between exchange nodes as one packet.
 */
package com.eltetec.im.protocol.packets.backbone;

import com.eltetec.im.protocol.base.ExchangeNodeId;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@ImPacket(value = PacketTypes.EXCHANGE_PACKET, minVer = 5)
@EqualsAndHashCode(callSuper = false)
public class ExchangePacket<T extends Packet> extends Packet {

    private ExchangeNodeId fromNodeId;
    private ExchangeNodeId toNodeId;
    /** 数据包生命周期中需要记录的协议版本 */
    private int incomingProtocolVersion;
    /**
     * The wrapped packet; the codec throws instead of encoding when this is null.
     */
    private T packet;

    public ExchangePacket(T packet) {
        this.packet = packet;
    }

    public ExchangePacket() {
    }

    /**
     * Builds the node id from its three parts, as an overload beside the Lombok setter.
     */
    public void setFromNodeId(String nodeId, int exchangeNodeType,String platformId) {
        this.fromNodeId = new ExchangeNodeId(nodeId,exchangeNodeType,platformId);
    }

    public void setToNodeId(String nodeId, int exchangeNodeType,String platformId) {
        this.toNodeId = new ExchangeNodeId(nodeId,exchangeNodeType,platformId);
    }
}
