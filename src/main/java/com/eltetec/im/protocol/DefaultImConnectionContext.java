/*
 * Keeps the packet registry for one connection: registerPacket and registerEmbedPacket fill
 * class-to-type, class-to-codec and type-to-codec tables, and the lookup methods read them back to
 * pick a codec when encoding by class or decoding by type number. Subclasses fill the tables,
 * after which callers read them; the connection type and protocol version are fixed at
 * construction.
 */
package com.eltetec.im.protocol;

import com.eltetec.im.protocol.base.EmbedPacket;
import com.eltetec.im.protocol.base.EmbedPacketCodec;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.base.exception.CodecException;
import com.eltetec.im.protocol.base.exception.UnknownPacketException;

import java.util.HashMap;
import java.util.Map;

abstract class DefaultImConnectionContext implements ImConnectionContext {
  /**
   * Packet类和其对应packetType的映射关系
   */
  private Map<Class<? extends Packet>, Integer>  packetMap = new HashMap<Class<? extends Packet>, Integer>();
  /**
   * Packet类和其序列化的映射关系
   */
  private Map<Class<? extends Packet>, PacketCodec<?>> packetCodecClassMap = new HashMap<Class<? extends Packet>, PacketCodec<?>>();
  /**
   * packetType和packetCodec的映射关系
   */
  private PacketCodec<?>[] packetCodecs = new PacketCodec[256];
  /**
   * 扩展字段Class 和 packetType的映射
   */
  private Map<Class<? extends EmbedPacket>, Integer>  embedPacketMap = new HashMap<Class<? extends EmbedPacket>, Integer>();
  /**
   * 扩展字段Class 和 EmbedPacketCodec的映射, 和packetCodecClassMap区别不大
   */
  private Map<Class<? extends EmbedPacket>, EmbedPacketCodec<?>> embedPacketCodecClassMap = new HashMap<Class<? extends EmbedPacket>, EmbedPacketCodec<?>>();
  /**
   * 扩展字段packetType 和 EmbedPacketCodec的映射关系, 和packetCodecs区别不大
   */
  private Map<Integer, EmbedPacketCodec<?>> embedPacketCodecTypeMap = new HashMap<Integer, EmbedPacketCodec<?>>();
  /**
   * 当前连接类型
   */
  private int connType;
  /**
   * 连接协议版本
   */
  private int connVersion;

  public DefaultImConnectionContext(int connType, int connVersion) {
    this.connType = connType;
    this.connVersion = connVersion;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <P extends Packet> PacketCodec<P> getPacketCodec(Class<P> packetClass) {
    PacketCodec<P> packetCodec = (PacketCodec<P>) packetCodecClassMap.get(packetClass);
    if (packetCodec == null) {
      throw new CodecException("Unknown packets class = " + packetClass.getName());
    }
    return packetCodec;
  }

  @Override
  public PacketCodec<?> getPacketCodec(int packetType) throws UnknownPacketException {
    // Types index a 256-slot array, so anything outside 0 to 255 is rejected before indexing; both
    // this failure and an empty slot throw CodecException.
    if (packetType < 0 || packetType > 0xff) {
      throw new CodecException("Illegal packets type = " + packetType);
    }
    PacketCodec<?> packetCodec = packetCodecs[packetType];
    if (packetCodec == null) {
      throw new CodecException("Unknown packets type = " + packetType);
    }
    return packetCodec;
  }

  @Override
  public int getPacketType(Class<?> packetClass) {
    // The map holds Integer; an unregistered class yields null, and unboxing it throws
    // NullPointerException.
    return packetMap.get(packetClass);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <P extends EmbedPacket> EmbedPacketCodec<P> getEmbedPacketCodec(Class<P> embedPacketClass) {
    // Unlike getPacketCodec, the embed lookups return null for an unknown class or type instead of
    // throwing.
    return (EmbedPacketCodec<P>) embedPacketCodecClassMap.get(embedPacketClass);
  }

  @Override
  public EmbedPacketCodec<?> getEmbedPacketCodec(int embedPacketType) throws UnknownPacketException {
    return embedPacketCodecTypeMap.get(embedPacketType);
  }

  @Override
  public int getEmbedPacketType(Class<?> packetClass) {
    // Same unboxing as getPacketType: an unknown class throws NullPointerException.
    return embedPacketMap.get(packetClass);
  }

  /**
   * id indexes packetCodecs, so it must be 0 to 255 or the array store throws. Registering an
   * existing id under a new class overwrites its array slot, while the earlier class keeps its own
   * map entries.
   */
  public <T extends Packet> void registerPacket(int id, Class<T> clazz, PacketCodec<T> codec) {
    packetMap.put(clazz, id);
    packetCodecClassMap.put(clazz, codec);
    packetCodecs[id] = codec;
  }

  /**
   * Embed packets are stored only in maps, so their ids have no 0 to 255 bound.
   */
  public void registerEmbedPacket(int id, Class<? extends EmbedPacket> clazz, EmbedPacketCodec<?> codec) {
    embedPacketMap.put(clazz, id);
    embedPacketCodecClassMap.put(clazz, codec);
    embedPacketCodecTypeMap.put(id, codec);
  }

  @Override
  public int getConnType() {
    return this.connType;
  }

  @Override
  public int getConnVersion() {
    return this.connVersion;
  }
}
