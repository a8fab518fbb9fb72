/*
 * Kinds of page; each maps to its own opener and tab provider in GxPageMgr.
 */
package com.eltetec.app.ui.constants;

public enum GxPageType {
    NATIVE,

    PLUGIN,

    WEB;

    /**
     * Matches the config strings, where "link" means WEB; an unknown string returns null and a
     * null string throws NullPointerException.
     */
    public static GxPageType valueOfType(String type) {
        GxPageType pageType = null;
        switch (type) {
            case "native" :
                pageType = NATIVE;
                break;
            case "plugin" :
                pageType = PLUGIN;
                break;
            case "link" :
                pageType = WEB;
        }

        return pageType;
    }

}
