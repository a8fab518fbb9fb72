/*
 * Sends outgoing chat messages as pool tasks and waits for the server's receipt for each one.
 * Messages enter either through sendMessage or, when the pool loads, from the message service's
 * list of messages still being sent. Each SendMessageTask wraps one message and, in run, blocks on
 * the connection service until a matching receipt arrives. A send failure is rethrown as
 * TaskExecutionException, and at most five tasks work at once.
 */
package com.eltetec.base.message;

import com.eltetec.base.GXService;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

public class SendMessagePerpetualJobExecutor extends AbstractPoolJobExecutor {
	public static final String KEY = "SEND_MESSAGE_PERPETUAL_JOB";

	public void sendMessage(Message message) {
		addTask(new SendMessageTask(message));
	}

	@Override
	protected List<PoolTask> load() {
		List<Message> messageList = gxService.getMessageService()
				.findSendingMessages();
		List<PoolTask> poolTasks = new ArrayList<PoolTask>();
		for (Message message : messageList) {
			// Null entries are dropped here because getTaskId and the receipt filter both
			// dereference the message's id.
			if (message == null)
				continue;
			poolTasks.add(new SendMessageTask(message));
		}
		return poolTasks;
	}

	private class SendMessageTask implements PoolTask {
		private Message message;
		private boolean initialized;

		private SendMessageTask(Message message) {
			this.message = message;
		}

		/**
		 * The task id is the message id as a string, so two tasks built for the same message share
		 * one id.
		 */
		public String getTaskId() {
			return message.getId().toString();
		}

		public String getTaskDescription() {
			return "Send message for --  " + (message.getMessageBody() == null ? ""
					: message.getMessageBody());
		}

		public void initialize(GXService gxService) {
			// Initialization only sets the flag that isInitialized reports; the service argument
			// is not used.
			this.initialized = true;
		}

		public boolean onError(Throwable t) {
			return true;
		}

		public void reset() {

		}

		public void cleanup() {

		}

		public boolean isInitialized() {
			return initialized;
		}

		public void run() {
			try {
				final MessageReceipt receipt = (MessageReceipt) gxService.getGxClient().getGxService()
						.getConnectionService().sendPacketAndWait(message,
								new PacketFilter() {
									public boolean accept(Packet packet) {
										if (!(packet instanceof MessageReceipt)) {
											return false;
										}
										MessageReceipt mr = (MessageReceipt) packet;
										// Only receipts travelling server to client count, and ids
										// are compared as strings. For example, a receipt for
										// another message, or one going client to server, is
										// ignored and the wait continues.
										return mr.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT
												&& mr.getMessageId()
														.toString()
														.equals(
																message.getId()
																		.toString());
									}
								});
			} catch (Exception e) {
				// Every checked or runtime failure from the send is wrapped, with its message
				// kept, so the pool sees a single exception type.
				throw new TaskExecutionException(e.getMessage(), e);
			}
		}

		public void cancel() {
		}

		public void onCancelFromQueue() {
		}
	}

	protected int getMaxWorkingTasks() {
		// Caps how many send tasks the pool runs at the same time.
		return 5;
	}

}
