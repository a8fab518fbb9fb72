/*
 * Describes one grid entry and can be serialized: an icon resource, a chat type, an optional label
 * and an optional id. ExpandChatWays reads the icon and label when it draws an entry and the chat
 * type when the entry is tapped. A null or empty label makes the grid fall back to text taken from
 * the chat type.
 */
package com.eltetec.app.widget.message;

import com.eltetec.app.chat.ChatTypeEnum;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    private int drawableRes;

    private ChatTypeEnum chatType;

    private String value;
    /**
     * Only the four-argument constructor sets this, and there is no setter, so it never changes
     * afterwards.
     */
    private String id;

    public ItemInfo(ChatTypeEnum chatTypeEnum, int drawableRes) {
        this.chatType = chatTypeEnum;
        this.drawableRes = drawableRes;
    }

    public ItemInfo(ChatTypeEnum chatTypeEnum, int drawableRes, String value) {
        this.chatType = chatTypeEnum;
        this.drawableRes = drawableRes;
        this.value = value;
    }

    public ItemInfo(String id, ChatTypeEnum chatTypeEnum, int drawableRes, String value) {
        this.id = id;
        this.chatType = chatTypeEnum;
        this.drawableRes = drawableRes;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public ChatTypeEnum getChatType() {
        return chatType;
    }

    public void setChatType(ChatTypeEnum chatTypeEnum) {
        this.chatType = chatTypeEnum;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
