package com.eltetec.im.protocol.base;

/**
 * 包过滤
 * @param <T> 包类型
 */
public interface PacketFilter<T extends Packet> {
    /**
     * 接受包
     * @param t 包
     * @return true时接受;false需否定
     */
    boolean accept(T t);
}
