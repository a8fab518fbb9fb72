/*
 * Describes an upload request: the target instance, the file's identity and hashes, the relay
 * flag, and how the file is handled once the upload completes. It also carries user, organisation,
 * plugin, flow and business tags. createResult builds the matching reply, and Lombok's equals and
 * hashCode leave out the Packet superclass fields.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.packets.filetransfer.FileTransferCompleteDealType;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

@ImPacket(value = PacketTypes.NEGOTIATE_UPLOAD_FILE, minVer=5)
@Data
@EqualsAndHashCode(callSuper = false)
public class NegotiateUploadFile extends Packet {

	/**
	 * 目标imInstanceId
	 */
	private String toImInstanceId;
	private UUID fileId;
	private String fileName;
	private long fileSize;
	private String mimeType;
	private byte[] hash;

	/**
	 * 文件分块Hash
	 */
	private byte[] sliceHash;

	
	
	
	private boolean relayTransfer;

	/**
	 * The codec writes its type byte and then its own payload, so this field must not be null when
	 * encoding.
	 */
	private FileTransferCompleteDealType fileSuccessDealType;

	private String userId;

	private int fileServerType;

	private int transType;

	private String orgId;
	private String pluginId;

	private String flowType;
	
	private String bizType;
	
	
	
	/**
	 * Copies only fileId and transType from the request next to the given status. For example,
	 * createResult(STATUS) on a request with transType 1 yields a result with transType 1, and its
	 * other fields stay at their defaults.
	 */
	public NegotiateUploadFileResult createResult(int resultType){
		NegotiateUploadFileResult ret = new NegotiateUploadFileResult();
		ret.setResultType(resultType);
		ret.setFileId(fileId);
		ret.setTransType(transType);
		return ret;
	}
}
