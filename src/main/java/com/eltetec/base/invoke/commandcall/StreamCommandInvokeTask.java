/*
 * Sends a request Command and collects a reply that arrives in several packets, joining their byte
 * payloads into one Command. The reply filter appends each matching chunk to a buffer until a
 * chunk marks the end. doInBackground then stores the assembled reply or the exception.
 * onPostExecute reports cancellation, success or failure, and the success and failure checks are
 * separate tests.
 */
package com.eltetec.base.invoke.commandcall;

import android.os.AsyncTask;

import com.eltetec.android.GXClient;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.ServiceCallback;
import com.eltetec.base.invoke.ServiceUtils;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.packets.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class StreamCommandInvokeTask extends AsyncTask<Object, Integer, Object> {
	private Throwable exception;
	private GXClient gxClient;
	private SuccessCallback<Command> successCallback;
	private FailureCallback failure;
	private boolean cancel = false;
	private Command ret;
	private ExecutorService executor;

	public StreamCommandInvokeTask(ExecutorService executor, GXClient gxClient, SuccessCallback<Command> successCallback,FailureCallback failure) {
		this.gxClient = gxClient;
		this.successCallback = successCallback;
		this.failure = failure;
		this.executor = executor;
	}

	/**
	 * Runs on the executor given to the constructor. params[0] must be the request Command.
	 */
	public void executeTask(Object... params) {
		executeOnExecutor(executor,params);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(final Object... params) {
		try {
			// The cancel flag is checked before anything is sent and again in onPostExecute.
			if(cancel){
				return null;
			}
			return ServiceUtils.execute(gxClient, new ServiceCallback<GXClient>() {
				@Override
				public GXClient execute(GXClient gxClient) {
					// The cast throws if params[0] is not a Command, and that error ends up in
					// exception through the wrapping below.
					final Command request = (Command) params[0];
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						GXConnectionService connectionService = gxClient
								.getGxService().getConnectionService();
						// 分段返回的内容累积到bos，属性65535为0时表示最后一段
						Command cmd = (Command) connectionService.sendPacketAndWait(request, new PacketFilter() {
							@Override
							public boolean accept(Packet packet) {
								if (packet instanceof Command) {
									Command cmd = (Command) packet;
									if (cmd.getId().toString().equals(request.getId().toString())) {
										// An error reply is accepted at once; its payload is not
										// added to the buffer.
										if (cmd.getCommandType() == Command.TYPE_ERROR) {
											return true;
										}
										try {
											bos.write(cmd.getByteArrayAttribute(1));
										} catch (IOException e1) {
										}
										int more = cmd.getByteAttribute(65535);
										return more == 0 ? true	: false;
									}
								}
								return false;
							}
						});
						// Only a TYPE_RESULT reply has attribute 1 replaced by all collected
						// chunks joined in arrival order. Other reply types keep their own
						// attributes.
						if (cmd.getCommandType() == Command.TYPE_RESULT) {
							cmd.setByteArrayAttribute(1, bos.toByteArray());
						}
						ret = cmd;
						return null;
					} catch (Exception e) {
						// Wrapping lets the exception leave ServiceCallback.execute, which has no
						// checked exceptions; the outer catch then stores it.
						throw new RuntimeException(e.getMessage(), e);
					}
				}
			});
		} catch (Exception e) {
			exception= e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if(cancel){
				// Cancellation reports a RuntimeException to failure and skips the success
				// callback.
				failure.onFailure(new RuntimeException("请求被撤消"));
			}else{
				// The success callback gets ret only when no exception was stored. With no failure
				// callback, an error is not reported at all.
				if (exception == null && this.successCallback != null) {
					this.successCallback.onResult(ret);
				}
				if (exception != null && failure!=null) {
					failure.onFailure(exception);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
