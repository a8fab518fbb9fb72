/*
 * Converts between JSON text and Java objects using org.json and reflection. To parse, it builds a
 * JSONObject or JSONArray first. fromJson then creates the bean with its no-argument constructor
 * and fills each field returned by fieldsOf through convert, which recurses into nested beans,
 * collections, arrays and maps. To serialize, toJsonValue walks the same fieldsOf list in the
 * other direction.
 */
package com.eltetec.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Java 对象互转（org.json + 反射）。按字段名映射（含父类字段，不含 static/transient 字段），
 * 与 getter/setter 的命名无关；JSON 中没有或为 null 的键保持字段原值。
 */
public class JsonParse {

    /**
     * 把 JSON 对象文本解析为 clazz 的实例，失败时返回 null
     */
    public static <T> T parseBean(String json, Class<T> clazz) {
        // Null or empty text returns null without logging. Invalid JSON, a class without a
        // no-argument constructor or a failed conversion is logged and also gives null.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json), clazz);
        } catch (Exception e) {
            LoggerUtil.e("parseBean failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把 JSON 数组文本解析为列表，元素为 String、Number、Boolean、Map 或 List；失败时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // The cast is unchecked, so callers receive whatever element types toJava produced.
            return (List<T>) toJava(new JSONArray(json));
        } catch (JSONException e) {
            LoggerUtil.e("parseArray failed: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把对象（bean、集合、数组、Map）转为 JSON 文本
     */
    public static String toJson(Object obj) {
        // A null argument prints as "null". A plain String comes back as its bare text, not as a
        // quoted JSON literal.
        return String.valueOf(toJsonValue(obj));
    }

    private static <T> T fromJson(JSONObject json, Class<T> clazz) throws Exception {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T bean = constructor.newInstance();
        for (Field field : fieldsOf(clazz)) {
            String name = field.getName();
            // Absent keys and JSON null leave whatever the constructor set, so field initializers
            // act as defaults.
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            Object value = convert(json.get(name), field.getType(), field.getGenericType());
            // Null is written only into reference fields. A primitive that convert has no branch
            // for, such as char, keeps its default value.
            if (value != null || !field.getType().isPrimitive()) {
                field.set(bean, value);
            }
        }
        return bean;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Class<?> type, Type genericType) throws Exception {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return v.toString();
        } else if (type == int.class || type == Integer.class) {
            // Every numeric target goes through toNumber. For an int field, "12", 12.9 and true
            // become 12, 12 and 1: intValue truncates, and narrowing can wrap.
            return toNumber(v).intValue();
        } else if (type == long.class || type == Long.class) {
            return toNumber(v).longValue();
        } else if (type == double.class || type == Double.class) {
            return toNumber(v).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return toNumber(v).floatValue();
        } else if (type == short.class || type == Short.class) {
            return toNumber(v).shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return toNumber(v).byteValue();
        } else if (type == boolean.class || type == Boolean.class) {
            if (v instanceof Boolean) {
                return v;
            }
            if (v instanceof Number) {
                // Any nonzero number is true. Text is true only for "true" in any case or for "1",
                // so "yes" becomes false.
                return ((Number) v).intValue() != 0;
            }
            return "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
        } else if (type == Date.class) {
            if (v instanceof Number) {
                // A number is read as epoch milliseconds, the form toJsonValue writes. Any other
                // value is parsed by GXDateUtil.stringToDate.
                return new Date(((Number) v).longValue());
            }
            return GXDateUtil.stringToDate(v.toString());
        } else if (type.isEnum()) {
            // Matches the constant's name() exactly. An unknown name throws
            // IllegalArgumentException, which parseBean turns into null.
            return Enum.valueOf((Class<Enum>) type, v.toString());
        } else if (type.isInstance(v)) {
            // JSONObject、JSONArray、Object 等
            return type == Object.class ? toJava(v) : v;
        } else if (Collection.class.isAssignableFrom(type) && v instanceof JSONArray) {
            // The element type comes from the field's declaration: List<Foo> gives Foo. A raw List
            // leaves Object, whose elements pass through toJava and become Maps, Lists or plain
            // values.
            Type elementType = Object.class;
            if (genericType instanceof ParameterizedType) {
                elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            }
            // For List<List<Foo>>, the raw List class picks the branch, and the full type is
            // passed on so the inner Foo is found in the next call.
            Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType
                    : elementType instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) elementType).getRawType() : Object.class;
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), elementClass, elementType));
            }
            return list;
        } else if (type.isArray() && v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(array.opt(i), type.getComponentType(), type.getComponentType()));
            }
            return result;
        } else if (Map.class.isAssignableFrom(type) && v instanceof JSONObject) {
            // A Map field gets a HashMap of plain values, whatever its declared key and value
            // types.
            return toJava(v);
        } else if (v instanceof JSONObject) {
            // Any other class that receives a JSON object is treated as a nested bean and filled
            // by a recursive call to fromJson.
            return fromJson((JSONObject) v, type);
        }
        // Reached on a mismatch, such as a JSON string for a List field. fromJson then sets a
        // reference field to null.
        return null;
    }

    private static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        String s = v.toString();
        try {
            // Whole-number text parses as a Long. Text such as "1.5" falls back to Double, and
            // text that is neither throws NumberFormatException.
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return Double.valueOf(s);
        }
    }

    /**
     * org.json 的值转为 Java 值：JSONObject 为 Map，JSONArray 为 List
     */
    private static Object toJava(Object v) {
        if (v instanceof JSONObject) {
            JSONObject json = (JSONObject) v;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(json.opt(key)));
            }
            return map;
        } else if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        } else if (v == JSONObject.NULL) {
            return null;
        }
        return v;
    }

    private static Object toJsonValue(Object obj) {
        if (obj == null) {
            // A top-level or element null becomes JSONObject.NULL. Null bean fields are skipped
            // further down instead.
            return JSONObject.NULL;
        }
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
                || obj instanceof Character || obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj;
        }
        // Dates become epoch milliseconds and enums become their name(), the forms that convert
        // reads back.
        if (obj instanceof Date) {
            return ((Date) obj).getTime();
        }
        if (obj instanceof Enum) {
            return ((Enum<?>) obj).name();
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) obj) {
                array.put(toJsonValue(o));
            }
            return array;
        }
        if (obj.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(obj); i++) {
                array.put(toJsonValue(Array.get(obj, i)));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        try {
            // Keys go through String.valueOf, so the keys 1 and "1" collide and the entry put last
            // wins.
            if (obj instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                    json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                }
                return json;
            }
            // Any other object is read field by field, and null fields are left out rather than
            // written as null.
            for (Field field : fieldsOf(obj.getClass())) {
                Object value = field.get(obj);
                if (value != null) {
                    json.put(field.getName(), toJsonValue(value));
                }
            }
        } catch (Exception e) {
            // A failed field read or put is logged, and the partly filled object is still
            // returned.
            LoggerUtil.e("toJson failed: " + e.getMessage(), e);
        }
        return json;
    }

    /**
     * 类及其父类声明的实例字段（不含 static、transient 和编译器生成的字段）
     */
    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to Object, not including it, with subclass fields first. A field
        // that shadows a superclass field of the same name appears twice, and the superclass one
        // is handled last.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
