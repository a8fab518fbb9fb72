/*
 * Describes an entity's primary key, either as a single property name or as a composite key class
 * with its own property maps. It is Serializable and has no setters.
 */
package com.eltetec.base.db.profile;

import java.io.Serializable;

public class IdProfile implements Serializable {

    private String idPropertyName; //主键在实体中的字段名
    private boolean composite; //是否使用复合主键
    private Class<?> idClass; //复合主键的Class
    private PropertyMap[] idProperties; //复合主键的属性映射

    /**
     * All four values are fixed here. The idProperties array is kept as the same reference, so its
     * elements can still change from outside.
     */
    public IdProfile(String idPropertyName ,boolean composite,Class<?> idClass,PropertyMap[] idProperties) {
        this.idPropertyName = idPropertyName;
        this.composite = composite;
        this.idClass = idClass;
        this.idProperties = idProperties;
    }

    public String getIdPropertyName() {
        return idPropertyName;
    }

    public boolean isComposite() {
        return composite;
    }

    public Class<?> getIdClass() {
        return idClass;
    }

    public PropertyMap[] getIdProperties() {
        return idProperties;
    }
}
