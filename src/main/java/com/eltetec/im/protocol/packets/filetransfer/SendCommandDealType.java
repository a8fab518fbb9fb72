/*
 * Completion action that carries a Command. encode runs the context's COMMAND codec into a scratch
 * PacketBuffer, appends the command's extensions, and writes the result as one length-prefixed
 * block. decode unwraps that block, decodes with the same codec, reads extensions only if bytes
 * remain, and only then replaces the field.
 */
package com.eltetec.im.protocol.packets.filetransfer;

import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.codec.PacketCodec;
import com.eltetec.im.protocol.base.context.ImConnectionContext;
import com.eltetec.im.protocol.packets.Command;

public class SendCommandDealType implements FileTransferCompleteDealType {
	private Command command;
	
	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	@Override
	public int getType() {
		return TYPE_SEND_COMMAND;
	}

	@Override
	public void encode(PacketWriterBuffer buffer, ImConnectionContext connectionContext) {
		PacketCodec codec=connectionContext.getPacketCodec(PacketTypes.COMMAND);
		// Encoding into a separate buffer first lets the whole command, extensions included, be
		// written under a single length prefix.
		PacketBuffer commandBuffer =new PacketBuffer() ;
		codec.encode(command, commandBuffer, connectionContext);
		command.getExtensions().encode(commandBuffer, connectionContext);
		buffer.writePrefixedBytes(commandBuffer.toByteArray());
	}

	@Override
	public void decode(PacketReaderBuffer buffer, ImConnectionContext connectionContext) {
		PacketCodec codec=connectionContext.getPacketCodec(PacketTypes.COMMAND);
		PacketBuffer commandBuffer=new PacketBuffer(buffer.getPrefixedBytes());
		Command cmd=(Command)codec.decode(commandBuffer, connectionContext);
		if(commandBuffer.hasRemaining()) {
			cmd.getExtensions().decode(commandBuffer, connectionContext);
		}
		// Assigned only after decoding completes, so an exception partway leaves the previous
		// command in place.
		command=cmd;
	}

}
