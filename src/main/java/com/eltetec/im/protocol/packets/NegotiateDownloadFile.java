/*
 * A request that describes a download negotiation between instances. It carries the sending
 * instance id, a download token, a channel mode, the file id and the offset to start from.
 * createResult builds the matching NegotiateDownloadFileResult, which repeats the token and
 * channel mode alongside a caller-chosen result type. equals and hashCode combine the superclass
 * result with all five fields, and canEqual makes equality symmetric with subclasses.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

/**
 * 用于协商对端数据的下载信息
 */
@ImPacket(value = PacketTypes.NEGOTIATE_DOWNLOAD_FILE, minVer = 5)
public class NegotiateDownloadFile extends Packet {
    /**
     * 数据发送方实例id
     */
    private String fromImInstanceId;
    /**
     * 下载协商号
     */
    private UUID downloadTokenId;
    /**
     * 通道模式
     */
    private int transType;

    /**
     * 文件id
     */
    private UUID fileId;
    /**
     * 文件开始偏移
     */
    private long startOffset;

    public void setFromImInstanceId(String fromImInstanceId) {
        this.fromImInstanceId = fromImInstanceId;
    }

    public void setDownloadTokenId(UUID downloadTokenId) {
        this.downloadTokenId = downloadTokenId;
    }

    /**
     * The codec writes this as a single byte, so only values that fit in one byte survive a round
     * trip.
     */
    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setFileId(UUID fileId) {
        this.fileId = fileId;
    }

    /**
     * Sent as a full long, so offsets beyond 4 GB are carried intact.
     */
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public String toString() {
        return "NegotiateDownloadFile(fromImInstanceId=" + this.getFromImInstanceId() + ", downloadTokenId="
                + this.getDownloadTokenId() + ", transType=" + this.getTransType() + ", fileId=" + this.getFileId()
                + ", startOffset=" + this.getStartOffset() + ")";
    }

    /**
     * Checked from the other side in equals, so a subclass can refuse equality with this type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NegotiateDownloadFile;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof NegotiateDownloadFile))
            return false;
        NegotiateDownloadFile other = (NegotiateDownloadFile) o;
        if (!other.canEqual(this))
            return false;
        // Superclass state must also match before the fields here are compared.
        if (!super.equals(o))
            return false;
        Object this$fromImInstanceId = this.getFromImInstanceId();
        Object other$fromImInstanceId = other.getFromImInstanceId();
        if (this$fromImInstanceId == null ? other$fromImInstanceId != null : !this$fromImInstanceId
                .equals(other$fromImInstanceId))
            return false;
        Object this$downloadTokenId = this.getDownloadTokenId();
        Object other$downloadTokenId = other.getDownloadTokenId();
        if (this$downloadTokenId == null ? other$downloadTokenId != null : !this$downloadTokenId
                .equals(other$downloadTokenId))
            return false;
        if (this.getTransType() != other.getTransType())
            return false;
        Object this$fileId = this.getFileId();
        Object other$fileId = other.getFileId();
        if (this$fileId == null ? other$fileId != null : !this$fileId.equals(other$fileId))
            return false;
        // Offsets are compared exactly, so the same file and token at different offsets are not
        // equal.
        return this.getStartOffset() == other.getStartOffset();
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        Object $fromImInstanceId = this.getFromImInstanceId();
        // Null strings and UUIDs contribute the fixed value 43 in place of their own hash.
        result = result * PRIME + ($fromImInstanceId == null ? 43 : $fromImInstanceId.hashCode());
        Object $downloadTokenId = this.getDownloadTokenId();
        result = result * PRIME + ($downloadTokenId == null ? 43 : $downloadTokenId.hashCode());
        result = result * PRIME + this.getTransType();
        Object $fileId = this.getFileId();
        result = result * PRIME + ($fileId == null ? 43 : $fileId.hashCode());
        long $startOffset = this.getStartOffset();
        // The long is folded into an int: an offset of 0x1_0000_0002 gives 1 XOR 2 = 3.
        result = result * PRIME + (int) ($startOffset >>> 32 ^ $startOffset);
        return result;
    }

    public String getFromImInstanceId() {
        return this.fromImInstanceId;
    }

    public UUID getDownloadTokenId() {
        return this.downloadTokenId;
    }

    public int getTransType() {
        return this.transType;
    }

    public UUID getFileId() {
        return this.fileId;
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    /**
     * Only the token and the channel mode are echoed, not the file id or the offset, so the reply
     * is tied to its request through downloadTokenId.
     */
    public NegotiateDownloadFileResult createResult(int resultType) {
        NegotiateDownloadFileResult result = new NegotiateDownloadFileResult();
        result.setResultType(resultType);
        result.setDownloadTokenId(this.downloadTokenId);
        result.setTransType(this.transType);
        return result;
    }

}
