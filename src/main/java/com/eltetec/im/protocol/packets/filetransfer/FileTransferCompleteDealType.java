/*
 * Contract for what happens after a file transfer finishes: each implementation reports one of the
 * four TYPE_ codes and serialises its own payload. FileTransferTypeFactory maps these codes back
 * to classes, so a new code needs a matching branch there.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

public interface FileTransferCompleteDealType {
	/**
	 * 文件传输成功后，作为message发送
	 */
	public static final int TYPE_SEND_MESSAGE=0;
	/**
	 * 文件传输成功后发送一条命令通知
	 */
	public static final int TYPE_SEND_COMMAND=1;
	/**
	 * 文件传成功后，不做后续处理
	 */
	public static final int TYPE_DO_NOTHING=2;
	/**
	 * 文件传成功后，不发送消息，只携带会话id
	 */
	public static final int TYPE_CHAT_NOT_SEND_MESSAGE=3;
	
	public int getType();
	public void encode(PacketWriterBuffer buffer,ImConnectionContext connectionContext);
	public void decode(PacketReaderBuffer buffer,ImConnectionContext connectionContext);
}
