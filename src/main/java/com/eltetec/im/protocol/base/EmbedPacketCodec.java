package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.codec.PacketCodec;

/**
 * 嵌套包解码保存
 * <p>
 * EmbedPacket 包扩展
 * EmbedPacketTypes 类型扩展
 * EmbedPacketCodec 编码保存
 */
public abstract class EmbedPacketCodec<T extends EmbedPacket> implements PacketCodec<T> {

}
