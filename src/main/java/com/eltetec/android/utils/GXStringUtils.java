/*
 * Checks strings for null or empty, and reads the @IntegerValue or @StringValue annotation on an
 * enum constant by finding the constant's public field in its enum class.
 */
package com.eltetec.android.utils;

import com.eltetec.base.db.annotations.IntegerValue;
import com.eltetec.base.db.annotations.StringValue;

import java.lang.reflect.Field;

/**
 * 字符串与枚举注解值的工具
 */
public class GXStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取枚举常量上 @IntegerValue 的值，没有注解时返回 -1
     */
    public static int getEnumFieldIntegerValue(Enum<?> e) {
        IntegerValue value = getEnumField(e).getAnnotation(IntegerValue.class);
        return value == null ? -1 : value.value();
    }

    /**
     * 取枚举常量上 @StringValue 的值，没有注解时返回 null
     */
    public static String getEnumFieldValue(Enum<?> e) {
        StringValue value = getEnumField(e).getAnnotation(StringValue.class);
        return value == null ? null : value.value();
    }

    private static Field getEnumField(Enum<?> e) {
        try {
            // The field has the same name as the constant. getDeclaringClass gives the enum type
            // even for a constant with its own body, whose getClass is an anonymous subclass.
            return e.getDeclaringClass().getField(e.name());
        } catch (NoSuchFieldException ex) {
            // 枚举常量必定是其声明类的 public 字段
            throw new IllegalStateException(ex);
        }
    }
}
