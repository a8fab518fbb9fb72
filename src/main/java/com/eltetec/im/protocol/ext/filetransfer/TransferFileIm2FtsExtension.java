/*
 * Embedded packet holding a file transfer's SSL flag, connection type and relative store path. It
 * is identified by its embed packet type and fixed at version 5.
 */
package com.eltetec.im.protocol.ext.filetransfer;

import com.eltetec.im.protocol.base.EmbedPacket;
import com.eltetec.im.protocol.base.EmbedPacketTypes;
import lombok.Data;

@Data
public class TransferFileIm2FtsExtension
        implements EmbedPacket
{
    private boolean ssl;

    private int connectionType;

    private String relativeStorePath;

    @Override
    public int getEmbedPacketType()
    {
        return EmbedPacketTypes.TRANSFER_FILE_IM2FTS_EXTENSION;
    }

    @Override
    public int getPacketVersion()
    {
        return 5;
    }

    @Override
    public EmbedPacket previousVersion()
    {
        // Both version links return null, so this packet has no older or newer form to convert to.
        return null;
    }

    @Override
    public EmbedPacket nextVersion()
    {
        return null;
    }

    @Override
    public EmbedPacket clone()
    {
        EmbedPacket packet;
        try
        {
            packet = (EmbedPacket) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
        return packet;
    }

}
