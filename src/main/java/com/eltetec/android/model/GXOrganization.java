/*
 * Serializable bean for one organization: an id, an instance string, a full name and a short name,
 * each stored and returned unchanged; a missing short name stays null and does not fall back to
 * name.
 */
package com.eltetec.android.model;

import java.io.Serializable;

/**
 * 组织（单位）
 */
public class GXOrganization implements Serializable {

    private String id;
    private String instance;
    private String name;
    private String shortName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
