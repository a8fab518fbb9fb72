/*
 * Uploads a file over a socket to the proxy named in a negotiated upload result. connect opens a
 * plain or TLS socket and writes a frame of the byte 0 plus the file id. sendData then streams
 * chunks and adds each one to a running total held in sent. When that total reaches the file size,
 * it reads a 16-byte reply before marking the transfer completed. When the negotiation reports a
 * reused file, connect and sendData return at once and isCompleted reports true.
 */
package com.eltetec.base.connect.filetransfer;

import com.eltetec.android.GXOptions;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.utils.StreamUtils;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class OutgoingFileTransfer {
	
	private NegotiateUploadFileResult result;
	
	private NegotiateUploadFile packet;
	
	private Socket socket;
	
	private boolean connected = false;
	
	private boolean completed;
	
	private InputStream is;
	private OutputStream os;

	private long sent;
	
	private GXService gxService;
	
	public OutgoingFileTransfer(NegotiateUploadFile packet, NegotiateUploadFileResult result, GXService gxService) {
		this.packet = packet;
		this.result = result;
		// Counting starts at the server's offset. A resumed upload at offset 4096 of a 10000-byte
		// file therefore needs only 5904 more bytes before the completion read runs.
		this.sent = result.getStartOffset();
		this.gxService = gxService;
		
	}
	
	public void connect() throws FileTransferException {
		// result type 2: the server already has the file, nothing to upload
		if(result.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE){
			return;
		}
		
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
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(result.getProxyHost(), sslSocket.getSession())) {
					// The socket is closed before throwing. The exception is then wrapped by the
					// catch below like any other failure.
					sslSocket.close();
					throw new SSLPeerUnverifiedException("Host name does not match certificate");
				}
			}else{
				socket = new Socket(result.getProxyHost(),result.getProxyPort());
			}
			os = socket.getOutputStream();
			is = socket.getInputStream();
			PacketBuffer pb = new PacketBuffer();
			pb.writeByte(0);
			pb.writeUUID(packet.getFileId());
			os.write(pb.toByteArray());
			connected = true;
		} catch (Exception e) {
			throw new FileTransferException("连接服务器失败");
		}
	}
	
	public void sendData(byte[] data) throws FileTransferException {
		sendData(data, 0, data.length);
	}

	public void sendData(byte[] data, int offset, int size)
			throws FileTransferException {
		LoggerUtil.i("sendData: " + offset + ", length = "
				+ size + ", send = " + sent + ", fileSize = "
				+ getFileSize());
		
		// Reused files return before any state check, so a caller's send loop can run without
		// connect having opened a socket.
		if(result.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE){
			return;
		}
		if (!connected) {
			throw new IllegalStateException("Not connected to server");
		}
		if(completed){
			throw new FileTransferFatalException("文件发送已完成，不能发送过多的内容");
		}
		// Refuses the chunk before anything is written. With 9000 of 10000 bytes sent, a 2000-byte
		// chunk throws, while a 1000-byte chunk is accepted and triggers the completion read.
		if (sent + size > getFileSize()) {
			throw new FileTransferFatalException("不能发送过多的内容");
		}
		try {
			os.write(data, offset,size);
			// Incremented only after write returns, so a failed write leaves sent unchanged.
			sent += size;
		} catch (IOException e) {
			throw new FileTransferException("发送数据失败");
		}
		if (sent == getFileSize()) {
			try {
				// Blocks for exactly 16 bytes from the server and ignores the returned bytes. If
				// the read fails, completed stays false.
				StreamUtils.readFull(is, 16);
				completed = true;
			} catch (IOException e) {
				throw new FileTransferException("文件内容校验出错，需要重新上传");
			}
		}
	}
	
	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			LoggerUtil.w(e.getMessage(), e);
		}
	}
	
	public long getSent(){
		return this.sent;
	}
	
	public long getFileSize() {
		return packet.getFileSize();
	}
	
	public boolean isCompleted() {
		return  result.getResultType() == NegotiateUploadFileResult.STATUS_REUSE_FILE || completed;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public NegotiateUploadFileResult getResult(){
		return this.result;
	}

}
