/*
 * Sends a Command of a given id from the current user to a fixed component and delivers the raw
 * reply Command. commandInvoke builds the request on the calling thread, then runs it through the
 * shared AbstractInvokeTask send-and-wait path on the supplied executor. The success callback is
 * handed the reply as it is.
 */
package com.eltetec.base.invoke.commandcall;

import com.eltetec.android.GXClient;
import com.eltetec.base.invoke.AttributeInit;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Command;

import java.util.concurrent.ExecutorService;

public class DefaultCommandCall extends CommandCall {
	private String toComponentId;
	private ExecutorService executor;

	public DefaultCommandCall(ExecutorService executor, GXClient gxClient, String toComponentId) {
		super(gxClient);
		this.toComponentId = toComponentId;
		this.executor = executor;
	}

	/**
	 * Builds the request with sender, recipient, TYPE_CALL and cmdId before attributeInit runs.
	 * attributeInit can therefore add attributes and can also overwrite any of these fields.
	 */
	public void commandInvoke(int cmdId,AttributeInit attributeInit,SuccessCallback<Command> successCallback,FailureCallback failure) {
		Command cmd = new Command();
		cmd.setFrom(new PeerId(gxClient.getGxService().getUserService()
				.getUserInfo().getUserId()));
		cmd.setTo(new PeerId("", toComponentId));
		cmd.setCommandType(Command.TYPE_CALL);
		cmd.setCommandId(cmdId);
		if(attributeInit!=null){
			attributeInit.init(cmd);
		}
		// The task ignores its parameters; the Object only satisfies executeOnExecutor's varargs.
		new InvokeTask(getGxClient(), cmd, successCallback, failure).executeOnExecutor(executor,new Object());
	}

	private class InvokeTask extends AbstractInvokeTask {
		private SuccessCallback<Command> successCallback;
		private Command command;

		public InvokeTask(GXClient gxClient, Command command,SuccessCallback<Command> successCallback, FailureCallback failure) {
			super(gxClient, failure);
			this.successCallback = successCallback;
			this.command = command;
		}

		@Override
		protected Command createCommand() {
			return command;
		}

		/**
		 * Passes the reply through unchanged, including null. A null successCallback drops the
		 * result.
		 */
		@Override
		protected void resultCommand(Command command) throws Exception {
			if (successCallback != null) {
				successCallback.onResult(command);
			}
		}

	}

}
