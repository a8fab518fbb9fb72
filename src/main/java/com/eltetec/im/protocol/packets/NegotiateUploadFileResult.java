/*
 * Holds the server's answer to an upload negotiation: a result code, the file id, and, depending
 * on the code, either transfer details or the id of an existing file to reuse.
 * NegotiateUploadFileResultCodec reads and writes these fields in an order driven by resultType
 * and transType.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.UUID;

@ImPacket(minVer = 5, value = PacketTypes.NEGOTIATE_UPLOAD_FILE_RESULT)
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class NegotiateUploadFileResult extends Packet {

    public static final int STATUS_SUCCESS = 1;

    public static final int STATUS_REUSE_FILE = 2;

    public static final int STATUS_DUPLICATION_UPLOAD = 100;

    public static final int STATUS_TRAFFIC_CONTROL = 101;

    public static final int STATUS_INTERNAL_SERVER_ERROR = 200;

    /**
     * Takes one of the STATUS_* values and is written as a single byte by the codec.
     */
    private int resultType;

    private UUID fileId;

    // 如果 resultType 不为 1 的话，以下字段不用设置
    // 下面是 resultType 为 1 的时候使用
    // --------------------------------------------------------
    private int transType;

    /**
     * transType 为 0 时连接服务器的 proxy 上传端口上传文件，为 1 时使用 url 上传
     */
    private String proxyHost;

    private int proxyPort;

    private String url;

    /**
     * Written after the host and port or the url, and only for STATUS_SUCCESS.
     */
    private long startOffset;
    // -----------------------------------------------------------

    private UUID originalFileId;
}
