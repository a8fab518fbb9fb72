/*
 * Holds the server's reply to a download negotiation. It always carries a status and a download
 * token id. Only on success does it also carry the transfer details: size, MIME type, hash and
 * proxy endpoint when transType is 0, or a URL when transType is 1. Lombok generates the
 * accessors, and equals and hashCode include the Packet superclass fields.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
@ImPacket(value=PacketTypes.NEGOTIATE_DOWNLOAD_FILE_RESULT, minVer=5)
public class NegotiateDownloadFileResult extends Packet{
	/**
	 * Only STATUS_SUCCESS makes the codec write or read anything after downloadTokenId.
	 */
	public static final int STATUS_SUCCESS = 0x01;
	public static final int STATUS_FILE_NOT_FOUND = 0x64; //文件不存在
	public static final int STATUS_INVALID_OFFSET = 0x65; //无效的起始位置
	public static final int STATUS_DUPLICATE_DOWNLOAD = 0x66; //重复下载
	public static final int STATUS_INTERNAL_SERVER_ERROR = 0xc8; //服务器内部错误
	
	/**
	 * 结果类型@See NegotiateDownloadFileResult.STATUS_*
	 * 
	 * 当该字段=STATUS_SUCCESS时，传输方式等字段有效，如果是其他，仅downloadTokenId有效
	 * 
	 */
	private int resultType;
	
	
	private UUID downloadTokenId; //文件下载tokenid
	
	/**
	 * Chooses which field group follows fileName on the wire. Any value other than 0 or 1 sends
	 * neither group.
	 */
	private int transType;
	private String fileName; //文件名称
	
	/*
	 * transType == 0
	 */
	private long fileSize;
	private String mimeType; 
	private byte[] hash; //文件的hash
	private String proxyHost;
	/**
	 * Travels as a short in the codec.
	 */
	private int proxyPort;
	/*------------*/
	
	/*
	 * transType == 1
	 */
	private String url;//文件下载的url
	/*------------*/
	
}
