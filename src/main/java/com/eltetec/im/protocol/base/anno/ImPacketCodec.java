/*
 * Runtime marker with no members, placed on types and inherited by subclasses of an annotated
 * class, so reflection can find it.
 */
package com.eltetec.im.protocol.base.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImPacketCodec {
}
