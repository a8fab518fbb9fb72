package com.eltetec.base.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类注解，表明该实体类是否与组织或者用户相关。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface UserAware {
    /**
     * 表明该实体类是否与组织或者用户相关
     *
     * @return true:实体类与组织或者用户相关 false:实体类与组织或者用户无关
     */
    boolean value() default true;
}
