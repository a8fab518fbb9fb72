/*
 * Sends one Command and waits for its reply on an AsyncTask background thread, then hands the
 * outcome over on onPostExecute. Subclasses supply the request through createCommand and consume
 * the reply through resultCommand. doInBackground stores either the reply or the caught exception
 * in fields, and onPostExecute reads those fields to choose between the failure callback and
 * resultCommand. Each instance can run only once, like any AsyncTask.
 */
package com.eltetec.base.invoke.commandcall;

import android.content.Context;
import android.os.AsyncTask;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.ServiceCallback;
import com.eltetec.base.invoke.ServiceUtils;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.packets.Command;

public abstract class AbstractInvokeTask<T> extends AsyncTask<T, Integer, T> {

	private Context context;
	private GXClient gxClient;
	/**
	 * Both fields are written in doInBackground and read in onPostExecute; at most one of them is
	 * set by a given run.
	 */
	private Command resultCommand;
	private Throwable exception;
	private FailureCallback failure;

	public AbstractInvokeTask(GXClient gxClient, FailureCallback failure) {
		this.gxClient = gxClient;
		this.context = gxClient.getContext();
		this.failure = failure;
	}

	public Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}
	/**
	 * Receives the stored reply. Without a failure callback it is called even after an error, and
	 * then it gets null. Anything it throws is caught and printed in onPostExecute.
	 */
	protected abstract void resultCommand(Command command) throws Exception;

	@Override
	protected T doInBackground(T... params) {
		ServiceUtils.execute(gxClient, new ServiceCallback<GXClient>() {
			@Override
			public GXClient execute(GXClient gxClient) {
				GXConnectionService connectionService = gxClient
						.getGxService()
						.getConnectionService();
				// A null command is reported by a RuntimeException thrown outside the try below,
				// so it is not stored in exception and leaves doInBackground.
				final Command cmd = createCommand();
				if (cmd == null) {
					throw new RuntimeException("comand is null");
				}
				try {
					// Only a Command whose id matches the request's id is accepted as the reply;
					// every other packet is rejected by the filter.
					Command ret = (Command) connectionService.sendPacketAndWait(cmd, new PacketFilter() {
						@Override
						public boolean accept(Packet packet) {
							if (packet instanceof Command) {
								Command r = (Command) packet;
								return r.getId().toString().equals(cmd.getId().toString());
							}
							return false;
						}
					});
					// A missing reply and an error reply are both turned into exceptions, so they
					// reach the failure path below and are not stored as a result.
					if (ret == null) {
						throw new ImException("callback commend is null");
					}
					// 2 表示错误返回，属性1为错误信息
					if (ret.getCommandType() == Command.TYPE_ERROR) {
						throw new ImException(ret.getStringAttribute(1));
					}
					resultCommand = ret;
				} catch (Exception e) {
					exception = e;
					e.printStackTrace();
				}
				return null;
			}
		});
		// The task's own result value is always null; the outcome travels only through
		// resultCommand and exception.
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		try {
			if (exception != null && failure != null) {
				failure.onFailure(exception);
			} else {
				resultCommand(resultCommand);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called on the background thread. It must return the request to send, and its id is what the
	 * reply filter matches.
	 */
	protected abstract Command createCommand();
}
