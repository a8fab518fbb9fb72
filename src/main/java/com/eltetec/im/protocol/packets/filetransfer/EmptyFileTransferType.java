/*
 * Completion action for TYPE_DO_NOTHING whose encode and decode move no bytes at all.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.context.ImConnectionContext;

/**
 * 文件传输完成后没有后续处理，不携带任何数据
 */
public class EmptyFileTransferType implements FileTransferCompleteDealType {

	@Override
	public int getType() {
		return TYPE_DO_NOTHING;
	}

	/**
	 * Writes no bytes; decode must likewise read none, or it would consume bytes belonging to
	 * whatever follows.
	 */
	@Override
	public void encode(PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
		
	}

	@Override
	public void decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {

	}

}
