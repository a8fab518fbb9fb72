/*
 * Completion action tied to a chat, exposing the session it belongs to.
 */
package com.eltetec.im.protocol.packets.filetransfer;

public interface FileTransferCompleteChatDealType extends FileTransferCompleteDealType{
	public String getSessionId();
}
