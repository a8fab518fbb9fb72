/*
 * Keeps the string value given on a field at runtime, so reflection can read the text stored in
 * the database for that field.
 */
package com.eltetec.base.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 枚举字段注解（与数据库中的存储对应）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface StringValue {
    String value();
}
