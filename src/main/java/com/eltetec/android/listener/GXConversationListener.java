/*
 * A single signal that conversation data changed, carrying no details.
 */
package com.eltetec.android.listener;

public interface GXConversationListener {
    public void onChatChanged();
}
