/*
 * Codec error for an unrecognized file server transfer type, with the numeric code in its message.
 */
package com.eltetec.im.protocol.exception;

import com.eltetec.im.protocol.base.exception.CodecException;

public class UnknownFileTransferTypeException
        extends CodecException
{
    public UnknownFileTransferTypeException(int serveTransferType)
    {
        super("Unknown fileserver transfer type = " + serveTransferType);
    }
}
