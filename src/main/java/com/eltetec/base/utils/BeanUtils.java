/*
 * Reads and writes JavaBean-style properties by reflection and caches one name-to-descriptor map
 * per class. getProperty and setProperty fetch that map through getPropertyDescriptors, which
 * builds it with discover() on first use, and then invoke the stored read or write method on the
 * bean.
 */
package com.eltetec.base.utils;

import com.eltetec.base.db.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BeanUtils {
    /**
     * Shared across threads; each per-class map is filled completely before it is put here and is
     * not changed afterwards.
     */
    private static Map<Class<?>, Map<String, PropertyDescriptor>> map = new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>();

    private static Map<String, PropertyDescriptor> getPropertyDescriptors(Class<?> clz) {
        Map<String, PropertyDescriptor> pds = map.get(clz);
        // Double-checked: the unlocked read serves the common case, and the second read under the
        // class lock keeps two threads from discovering the same class twice.
        if (pds == null) {
            synchronized (BeanUtils.class) {
                pds = map.get(clz);
                if (pds == null) {
                    PropertyDescriptor[] tmp = discover(clz);
                    Map<String, PropertyDescriptor> values = new HashMap<String, PropertyDescriptor>();
                    for (PropertyDescriptor pd : tmp)
                        values.put(pd.getPropertyName(), pd);
                    map.put(clz, values);
                    pds = values;
                }
            }
        }

        return pds;
    }

    public static Object getProperty(Object bean, String propertyName) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Map<String, PropertyDescriptor> pds = getPropertyDescriptors(bean.getClass());
        PropertyDescriptor pd = pds.get(propertyName);
        // Unknown names and write-only properties both end in NoSuchMethodException; an exception
        // thrown by the getter itself arrives wrapped in InvocationTargetException.
        if (pd == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        if (pd.getReadMethod() == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        return pd.getReadMethod().invoke(bean);
    }

    public static void setProperty(Object bean, String propertyName, Object value) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Map<String, PropertyDescriptor> pds = getPropertyDescriptors(bean.getClass());
        PropertyDescriptor pd = pds.get(propertyName);
        if (pd == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        // A getter-only property, such as class from getClass(), cannot be set.
        if (pd.getWriteMethod() == null) {
            throw new NoSuchMethodException("No such method found for setProperty <" + propertyName + ">");
        }
        pd.getWriteMethod().invoke(bean, value);
    }

    public static PropertyDescriptor[] discover(Class<?> clz) {
        Map<String, PropertyMethods> tmp = new TreeMap<String, PropertyMethods>();
        // getMethods() lists public methods, inherited ones included, so getClass() yields a
        // read-only property named class.
        Method[] methods = clz.getMethods();
        for (Method m : methods) {
            // A setter must return void, take one argument and have a name longer than "set";
            // setUserName(String) gives the property userName.
            if (m.getName().startsWith("set") && m.getReturnType().equals(Void.TYPE)
                    && m.getParameterTypes().length == 1 && m.getName().length() > 3) {
                String propertyName = m.getName().substring(3);
                propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                PropertyMethods pd = tmp.get(propertyName);
                if (pd == null) {
                    pd = new PropertyMethods();
                    pd.readMethod = null;
                    pd.writeMethod = m;
                    pd.type = m.getParameterTypes()[0];
                    tmp.put(propertyName, pd);
                } else if (pd.writeMethod == null && pd.type.equals(m.getParameterTypes()[0])) {
                    pd.writeMethod = m;
                }

            } else if (!m.getReturnType().equals(Void.class) && m.getParameterTypes().length == 0) {
                String propertyName = null;
                // The is-prefix counts only for methods returning the boxed Boolean; a primitive
                // boolean isX() yields no property here.
                if (m.getName().startsWith("is") && m.getReturnType().equals(Boolean.class)
                        && m.getName().length() > 2) {
                    propertyName = m.getName().substring(2);
                    propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                } else if (m.getName().startsWith("get") && m.getName().length() > 3) {
                    propertyName = m.getName().substring(3);
                    propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                }
                if (propertyName != null) {
                    PropertyMethods pd = tmp.get(propertyName);
                    if (pd == null) {
                        pd = new PropertyMethods();

                        pd.readMethod = m;
                        pd.writeMethod = null;
                        pd.type = m.getReturnType();
                        tmp.put(propertyName, pd);
                    } else if (pd.readMethod == null && pd.type.equals(m.getReturnType())) {
                        pd.readMethod = m;
                    }
                }
            }
        }

        // The TreeMap returns the descriptors sorted by property name.
        List<PropertyDescriptor> ret = new ArrayList<PropertyDescriptor>();
        for (Map.Entry<String, PropertyMethods> entry : tmp.entrySet()) {
            ret.add(new PropertyDescriptor(entry.getValue().type, entry.getKey(), entry.getValue().readMethod, entry
                    .getValue().writeMethod));
        }
        return ret.toArray(new PropertyDescriptor[ret.size()]);
    }

    /**
     * Scratch holder used in discover() while getters and setters are paired by name.
     */
    private static class PropertyMethods {
        private Method readMethod;
        private Class<?> type;
        private Method writeMethod;
    }
}
