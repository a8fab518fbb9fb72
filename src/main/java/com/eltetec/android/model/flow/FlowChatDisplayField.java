/*
 * Immutable name and value pair: both are set once in the constructor, have no setters and may be
 * null.
 */
package com.eltetec.android.model.flow;

import java.io.Serializable;

/**
 * 流程聊天中显示的一个字段（名称和值）
 */
public class FlowChatDisplayField implements Serializable {

    private String name;
    private String value;

    public FlowChatDisplayField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
