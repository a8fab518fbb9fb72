/*
 * Holds the mapping metadata for one entity: its table name, its property-to-column maps, its
 * column names, its primary-key description and whether it is user aware. It is built up through
 * setters and is Serializable.
 */
package com.eltetec.base.db.profile;

import java.io.Serializable;

public class EntityProfile implements Serializable {

    private String tableName;

    /**
     * The arrays are stored by reference in both setters and getters, so callers share them.
     */
    private PropertyMap[] propertyMaps;

    private String[] columns;

    /**
     * True on a new profile; only setUserAware(false) turns it off.
     */
    private boolean userAware =  true;

    private IdProfile idProfile;

    public boolean isUserAware() {
        return userAware;
    }

    public void setUserAware(boolean userAware) {
        this.userAware = userAware;
    }

    public IdProfile getIdProfile() {
        return idProfile;
    }

    public void setIdProfile(IdProfile idProfile) {
        this.idProfile = idProfile;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPropertyMaps(PropertyMap[] propertyMaps) {
        this.propertyMaps = propertyMaps;
    }

    public PropertyMap[] getPropertyMaps() {
        return propertyMaps;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public String[] getColumns() {
        return columns;
    }

}
