/*
 * Mutable pair of a tone's display name and the uri string kept in url; nothing here checks or
 * parses either value.
 */
package com.eltetec.app.me.voiceset;

/**
 * 提示音: the name shown in the list and the sound's uri.
 */
public class ImVoice {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
