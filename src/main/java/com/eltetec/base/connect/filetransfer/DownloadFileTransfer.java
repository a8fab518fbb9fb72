/*
 * Opens a socket to the proxy host and port named in a negotiated download result, using plain TCP
 * or TLS depending on GXOptions.ENABLE_SSL. It then sends a request frame made of the byte 1
 * followed by the download token UUID. Once connect succeeds, readData pulls raw bytes from the
 * socket input stream into a caller's buffer. The getters forward file metadata from the
 * negotiation result. connect must be called before readData, and close releases the socket.
 */
package com.eltetec.base.connect.filetransfer;

import com.eltetec.android.GXOptions;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class DownloadFileTransfer {
	
	private Socket socket;
	
	private NegotiateDownloadFileResult result;
	
	private boolean connected = false;
	
	private InputStream is;
	
	public DownloadFileTransfer(
			NegotiateDownloadFileResult result) {
		this.result = result;
	}
	
	public void connect() throws FileTransferException {
		if (connected) {
			throw new IllegalStateException("Already connect");
		}
		try {
			if (GXOptions.ENABLE_SSL){
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// default key and trust managers: the server certificate is verified
				sslContext.init(null, null, null);
				
				SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(result.getProxyHost(), result.getProxyPort());
				socket = sslSocket;
				sslSocket.startHandshake();
				// The TLS socket factory does not compare the certificate with the host name, so
				// the check is made here after the handshake. A mismatch is raised as an
				// IOException and surfaces as a FileTransferException.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(result.getProxyHost(), sslSocket.getSession())) {
					throw new IOException("Host name does not match certificate");
				}
			}else{
				socket = new Socket(result.getProxyHost(),result.getProxyPort());
			}
			
			OutputStream os = socket.getOutputStream();
			is = socket.getInputStream();
			
			PacketBuffer pb = new PacketBuffer();
			pb.writeByte(1);
			pb.writeUUID(result.getDownloadTokenId());
			os.write(pb.toByteArray());
			// Set only after the request frame has been written, so a connect that throws leaves
			// the object unconnected and readData refuses it.
			connected = true;
		} catch (Exception e) {
			// Every failure, the host name mismatch included, is reported with this one message
			// and the cause is not attached.
			throw new FileTransferException("连接服务器失败");
		}
	}

	public long getFileSize() {
		return result.getFileSize();
	}

	public String getFileName() {
		return result.getFileName();
	}

	public String getMimeType() {
		return result.getMimeType();
	}

	public byte[] getHash() {
		return result.getHash();
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			LoggerUtil.w(e.getMessage(), e);
		}
	}
	
	public int readData(byte[] b) throws FileTransferException {
		if (!connected) {
			throw new IllegalStateException("Not connected to server");
		}
		try {
			// Follows the InputStream contract: it blocks until data arrives and returns the
			// number of bytes read, or -1 once the server has closed the stream.
			return is.read(b);
		} catch (IOException e) {
			throw new FileTransferException("接收数据失败");
		}
	}
}
