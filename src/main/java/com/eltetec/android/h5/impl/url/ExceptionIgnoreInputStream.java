/*
 * Wraps another stream and turns its IOExceptions into ordinary return values, so callers need no
 * catch blocks; skip is inherited from InputStream and so also goes through read.
 */
package com.eltetec.android.h5.impl.url;

import com.eltetec.android.utils.LoggerUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream handed to the WebView: a read error ends the stream (-1) and a close error is dropped,
 * so a broken file never throws inside the WebView's loader.
 */
public class ExceptionIgnoreInputStream extends InputStream {

    /**
     * The wrapper owns this stream: close() closes it.
     */
    private final InputStream in;

    public ExceptionIgnoreInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() {
        try {
            return in.read();
        } catch (IOException e) {
            LoggerUtil.w(e.getMessage(), e);
            // To the caller a failed read looks the same as the end of the stream, so nothing
            // after the error is read.
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) {
        try {
            return in.read(b, off, len);
        } catch (IOException e) {
            LoggerUtil.w(e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public int available() {
        try {
            return in.available();
        } catch (IOException e) {
            // Reports nothing available and, unlike the other overrides, logs nothing.
            return 0;
        }
    }

    @Override
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            // A close error is only logged and is not passed on.
            LoggerUtil.w(e.getMessage(), e);
        }
    }
}
