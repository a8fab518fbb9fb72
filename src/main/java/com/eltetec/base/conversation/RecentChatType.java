/*
 * Turns an incoming or outgoing message into a RecentChat entry. Each implementation shown returns
 * null when the message does not match its kind of conversation.
 */
package com.eltetec.base.conversation;

import com.eltetec.base.GXService;
import com.eltetec.im.protocol.packets.Message;

public interface RecentChatType {
	
	public RecentChat getRecentChatFromIncomingMessage(GXService gxService, Message message, String parentGroupId);
	
	public RecentChat getRecentChatFromOutgoingMessage(GXService gxService, Message message, String parentGroupId);
	

}
