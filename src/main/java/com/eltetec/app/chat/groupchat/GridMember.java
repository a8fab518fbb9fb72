/*
 * An id and name pair for one grid cell. Both are set only in the constructor, and no method
 * changes them.
 */
package com.eltetec.app.chat.groupchat;

/**
 * One cell of the group member grid: a member's id and display name. A cell with both empty is
 * the trailing add entry.
 */
public class GridMember {
    private String id;
    private String name;

    public GridMember(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
