/*
 * Pairs a table column name with an entity property name and that property's Java type. The
 * constructor stores all three arguments unchecked, so nulls are kept as given.
 */
package com.eltetec.base.db.profile;

import java.io.Serializable;

/**
 * Maps one entity property to its table column. Fixed at construction, like IdProfile.
 */
public class PropertyMap implements Serializable {

    private String columnName; //数据库中的列名
    private String propertyName; //实体中的属性名
    private Class<?> propertyType; //属性类型

    public PropertyMap(String columnName, String propertyName, Class<?> propertyType) {
        this.columnName = columnName;
        this.propertyName = propertyName;
        this.propertyType = propertyType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
