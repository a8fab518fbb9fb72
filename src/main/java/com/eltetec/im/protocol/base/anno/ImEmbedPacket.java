/*
 * Runtime marker for a sub-packet sent along with a main packet, giving its type number, a minimum
 * version that defaults to Integer.MIN_VALUE, connection types and the codec class that handles
 * it.
 */
package com.eltetec.im.protocol.base.anno;

import com.eltetec.im.protocol.base.codec.PacketCodec;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 随主包发送的子包
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImEmbedPacket {

    int value();

    int minVer() default Integer.MIN_VALUE;

    int[] connType() default {};

    /**
     * 包编解码
     */
    Class<? extends PacketCodec> packetCodec();
}
