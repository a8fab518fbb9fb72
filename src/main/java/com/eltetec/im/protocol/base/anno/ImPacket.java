/*
 * Runtime marker for a base packet class, giving its type number, a minimum version that defaults
 * to 5, and optional connection types.
 */
package com.eltetec.im.protocol.base.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 基础包
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImPacket {
    int value();

    int minVer() default 5;

    int[] connType() default {};
}
