package com.eltetec.base.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Id {
    /**
     * 实体类对应表中的主键字段
     *
     * @return 实体类对应表中的主键字段
     */
    String value();
}
