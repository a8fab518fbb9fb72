/*
 * Sends outgoing messages through a worker pool, one task per message keyed by the message id,
 * with at most five tasks working at once. sendMessage queues a new task, and load rebuilds tasks
 * from the message service's sending messages. Each task sends its packet, blocks until a matching
 * server receipt arrives, and reports failures to the message service.
 */
package com.eltetec.base.message;

import com.eltetec.android.exception.ImException;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.job.AbstractPoolJobExecutor;
import com.eltetec.base.job.PoolTask;
import com.eltetec.base.job.TaskExecutionException;
import com.eltetec.base.service.GXMessageService;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;

import java.util.ArrayList;
import java.util.List;

public class SendMessageJobExecutor extends AbstractPoolJobExecutor {

	public final static String KEY = "SEND_MESSAGE_JOB";

	private class SendMessageTask implements PoolTask {
		
		private Message message;
		
		private boolean initialized;
		
		private SendMessageTask(Message message) {
			super();
			this.message = message;
		}

		@Override
		public String getTaskId() {
			return message.getId().toString();
		}

		@Override
		public String getTaskDescription() {
            return "Send message for --  " + message.getMessageBody();
		}

		@Override
		public void initialize(GXService gxService) {
			this.initialized = true;
		}

		/**
		 * A TaskExecutionException, which run throws for an ImException, returns true without
		 * notifying. Any other error marks the message as failed and returns false.
		 */
		@Override
		public boolean onError(Throwable t) {
			if (t instanceof TaskExecutionException) {
				return true;
            }
            GXMessageService ms = SendMessageJobExecutor.this.gxService.getMessageService();
            ms.notifyMessageSendFailed(this.message);
			return false;
		}

		@Override
		public void reset() {
		}

		@Override
		public void cleanup() {
		}

		@Override
		public boolean isInitialized() {
			return this.initialized;
		}

		@Override
		public void cancel() {
		}

		@Override
		public void onCancelFromQueue() {
		}


        @Override
        public void run() {
            try {
                // The wait filter accepts only a server-to-client MessageReceipt whose message id
                // string equals this message's id, so receipts for other messages are ignored.
                Packet pkt = gxService.getGxClient().getGxService().getConnectionService().sendPacketAndWait(message, (Packet packet) -> {
                    if (packet instanceof MessageReceipt) {
                        MessageReceipt mr = (MessageReceipt) packet;
                        return mr.getWay() == MessageReceipt.WAY_SERVER_TO_CLIENT && mr.getMessageId().toString().equals(message.getId().toString());
                    }
                    return false;
                });
                // Any returned packet passed the filter, so the cast holds. A null result would
                // throw a NullPointerException below, land in the generic catch and mark the
                // message failed.
                MessageReceipt mr = (MessageReceipt) pkt;
                // 状态 1 表示发送失败
                if (MessageReceipt.STATUS_FAILED == mr.getStatus()) {
                    GXMessageService ms = gxService.getGxClient().getGxService().getMessageService();
                    ms.notifyMessageSendFailed(this.message);
                }
            } catch (ImException ie) {
                // An ImException is rethrown wrapped, so it reaches the pool and then onError.
                throw new TaskExecutionException(ie);
            } catch (Exception e) {
                // Every other exception is logged and marks the message as failed.
                e.printStackTrace();
                LoggerUtil.e(e.getMessage());
                GXMessageService ms = gxService.getMessageService();
                ms.notifyMessageSendFailed(this.message);
            }
        }
	}
	
	public void sendMessage(Message message) {
		this.addTask(new SendMessageTask(message));
	}

	@Override
	protected List<PoolTask> load() {

        List<Message> messageList = this.gxService.getMessageService().findSendingMessages();
		List<PoolTask> poolTasks = new ArrayList<PoolTask>();

        for (Message curMessage : messageList) {
			// Null entries from the service are skipped, so no task wraps a null message.
			if (curMessage == null) {
				continue;
			}
			poolTasks.add(new SendMessageTask(curMessage));
		}
		return  poolTasks;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 5;
	}
	
}
