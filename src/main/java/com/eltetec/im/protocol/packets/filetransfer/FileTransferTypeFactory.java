/*
 * Maps a completion type code to a fresh implementation that is still empty and waits for decode
 * to fill it.
 */
package com.eltetec.im.protocol.packets.filetransfer;

public class FileTransferTypeFactory {
	public final static FileTransferCompleteDealType createFileTransferType(int type){
		if(type==FileTransferCompleteDealType.TYPE_SEND_MESSAGE){
			return new SendMessageDealType();
		}else if(type==FileTransferCompleteDealType.TYPE_SEND_COMMAND){
			return new SendCommandDealType();
		}else if(type==FileTransferCompleteDealType.TYPE_DO_NOTHING){
			return new EmptyFileTransferType();
		}else if(type==FileTransferCompleteDealType.TYPE_CHAT_NOT_SEND_MESSAGE){
			return new ChatNotSendMessageDealType();
		}else{
			// Unknown codes, such as 4 or -1, yield null, so callers must check before calling
			// decode.
			return null;
		}
	}
}
