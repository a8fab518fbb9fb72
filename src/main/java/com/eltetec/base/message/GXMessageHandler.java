package com.eltetec.base.message;

import com.eltetec.base.GXService;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Message;

/**
 * Stores messages by direction and tells who owns a message in each direction.
 */
public interface GXMessageHandler {
	
	/**
	 * 
	 * @param gxService
	 * @param message
	 * @param callback
	 * @return
	 * true: if has handled success
	 * false: if message has handled or error
	 */
	boolean handleIncomingMessage(GXService gxService, Message message, GXMessageCallback callback);
	
	/**
	 * In MessageHandler this stores a server-synced message as outgoing with SentToServer status.
	 * False means it was already stored or saving failed.
	 */
	boolean handleSynchronizeMessage(GXService gxService, Message message);
	
	/**
	 * 
	 * @param gxService
	 * @param message
	 * @return
	 * true: if has handled success
	 * false: if message has handled or error
	 */
	boolean handleOutgoingMessage(GXService gxService, Message message);
	
	/**
	 * 获取incoming message的拥有者id
	 * 
	 * @param message
	 * @return
	 */
	PeerId getIncomingMessageOwnerByMessage(Message message);
	
	/**
	 * 获取outgoing message的拥有者id
	 * 
	 * @param message
	 * @return
	 */
	PeerId getOutgoingMessageOwnerByMessage(Message message);
	
}
