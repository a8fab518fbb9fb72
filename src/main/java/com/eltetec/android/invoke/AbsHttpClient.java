/*
 * Base for clients of the registration server. Its one helper sends a UTF-8 JSON body by POST to
 * REG_ADDRESS plus the method path and reads the whole reply as text. Streams and the connection
 * are always released in finally, and IOExceptions pass to the caller.
 */
package com.eltetec.android.invoke;

import com.eltetec.android.GXOptions;
import com.eltetec.base.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向注册服务器（GXOptions.REG_ADDRESS）发送 POST 请求
 */
public abstract class AbsHttpClient {

    /**
     * POST body to REG_ADDRESS + apiMethod and return the reply body as UTF-8 text.
     */
    protected String post(String apiMethod, String body) throws IOException {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try {
            URL serverUrl = new URL(GXOptions.REG_ADDRESS + apiMethod);
            conn = (HttpURLConnection) serverUrl.openConnection();
            // Encoded before connecting so the fixed content length is known.
            byte[] buffer = body.getBytes("UTF-8");

            // Each of connecting and reading may wait up to 30 seconds before an IOException.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            // Asks the server to close the connection after this one exchange.
            conn.setRequestProperty("Connection", "close");
            // body 为 JSON 文本
            conn.setRequestProperty("Content-type", "application/json; charset=UTF-8");
            conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
            conn.setRequestProperty("x-client", "Android");
            // Requires exactly buffer.length bytes to be written, and sends the body without
            // buffering it.
            conn.setFixedLengthStreamingMode(buffer.length);
            conn.setDoOutput(true);

            conn.connect();

            out = conn.getOutputStream();
            out.write(buffer);
            out.flush();

            in = conn.getInputStream();
            // Reached only if getInputStream succeeded; HttpURLConnection throws IOException for
            // error statuses, so only successful replies are returned.
            return new String(StreamUtils.readFull(in), "UTF-8");
        } finally {
            // Closes the input first, then the output, then disconnects; each is skipped if it was
            // never opened.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
