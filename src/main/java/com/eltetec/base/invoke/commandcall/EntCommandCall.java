/*
 * Sends remote-call commands to an organisation component and delivers either parsed JSON or the
 * raw reply Command. The constructor fixes the target component and org id, taking them from the
 * current user when they are missing. jsonInvoke builds command 301 with plugin, bean, method and
 * parameter attributes. commandInvoke leaves the attributes to the caller. Both run an InvokeTask
 * on the supplied executor, and its resultCommand decodes the reply on the UI thread.
 */
package com.eltetec.base.invoke.commandcall;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.base.invoke.AttributeInit;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.base.utils.ZipUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.constant.biz.RemoteCallCommandAttrIds;
import com.eltetec.im.protocol.packets.Command;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EntCommandCall extends CommandCall {

	private String toComponentId;
	private String orgId;
	private ExecutorService executor;

	public EntCommandCall(ExecutorService executor, GXClient gxClient, String toComponentId, String orgId) {
		super(gxClient);
		// Null or empty arguments fall back to the current user's org instance and org id.
		// toComponentId can still end up null if the user info has none.
		if (TextUtils.isEmpty(toComponentId)) {
			toComponentId = gxClient.getGxService().getUserService().getUserInfo().getCurOrgInstance();
		}
		if (TextUtils.isEmpty(orgId)) {
			orgId = gxClient.getGxService().getUserService().getUserInfo().getCurOrgId();
		}
		this.toComponentId = toComponentId;
		this.orgId = orgId;
		this.executor = executor;
	}

	/**
	 * 调用插件中bean的方法，参数为JSON
	 */
	public void jsonInvoke(String pluginId, String beanName, String method, JSONObject jsonParams,SuccessCallback<JSONObject> successCallback, FailureCallback failure) {
		// With no target component, nothing is sent and neither callback is called.
		if (toComponentId == null) {
			return;
		}
		Command command = new Command();
		command.setFrom(new PeerId(gxClient.getGxService().getUserService().getUserInfo().getUserId()));
		command.setTo(new PeerId("", toComponentId));
		command.setCommandType(Command.TYPE_CALL);
		command.setCommandId(AJAX_COMMANDIDS);
		command.setStringAttribute(RemoteCallCommandAttrIds.TO_ORG_ID, orgId);
		// Attribute 3 is always set to the current user id, whatever other attributes the call
		// carries.
		command.setStringAttribute(3, gxClient.getGxService().getUserService().getUserInfo().getUserId());
		// Empty plugin and bean names are left out of the command, not sent as empty strings.
		if (!TextUtils.isEmpty(pluginId)) {
			command.setStringAttribute(RemoteCallCommandAttrIds.TO_PLUGIN_ID, pluginId);
		}
		if (!TextUtils.isEmpty(beanName)) {
			command.setStringAttribute(RemoteCallCommandAttrIds.TO_BEAN_NAME, beanName);
		}
		command.setStringAttribute(RemoteCallCommandAttrIds.TO_METHOD_NAME, method);
		if (jsonParams != null) {
			command.setStringAttribute(RemoteCallCommandAttrIds.PARAMS, jsonParams.toString());
		}
		// Uses the four-argument constructor, so commandBack stays false and the reply is decoded
		// as JSON.
		new InvokeTask<JSONObject>(getGxClient(), command, successCallback, failure).executeOnExecutor(executor,new Object());
	}
	
	/**
	 * Same as the JSONObject overload, but takes the parameters already serialised. A null or
	 * empty string omits the PARAMS attribute.
	 */
	public void jsonInvoke(String pluginId, String beanName, String method, String jsonParams,SuccessCallback<JSONObject> successCallback, FailureCallback failure) {
		if (toComponentId == null) {
			return;
		}
		Command command = new Command();
		command.setFrom(new PeerId(gxClient.getGxService().getUserService().getUserInfo().getUserId()));
		command.setTo(new PeerId("", toComponentId));
		command.setCommandType(Command.TYPE_CALL);
		command.setCommandId(AJAX_COMMANDIDS);
		command.setStringAttribute(RemoteCallCommandAttrIds.TO_ORG_ID, orgId);
		command.setStringAttribute(3, gxClient.getGxService().getUserService().getUserInfo().getUserId());
		if (!TextUtils.isEmpty(pluginId)) {
			command.setStringAttribute(RemoteCallCommandAttrIds.TO_PLUGIN_ID, pluginId);
		}
		if (!TextUtils.isEmpty(beanName)) {
			command.setStringAttribute(RemoteCallCommandAttrIds.TO_BEAN_NAME, beanName);
		}
		command.setStringAttribute(RemoteCallCommandAttrIds.TO_METHOD_NAME, method);
		if (!TextUtils.isEmpty(jsonParams)) {
			command.setStringAttribute(RemoteCallCommandAttrIds.PARAMS, jsonParams);
		}
		new InvokeTask<JSONObject>(getGxClient(), command, successCallback, failure).executeOnExecutor(executor,new Object());
	}

	/**
	 * No command id is set here, unlike the jsonInvoke methods; any id must come from
	 * attributeInit. commandBack is true, so the success callback receives the reply Command
	 * itself.
	 */
	public void commandInvoke(AttributeInit attributeInit,SuccessCallback<Command> successCallback, FailureCallback failure) {
		if (toComponentId == null) {
			return;
		}
		Command cmd = new Command();
		cmd.setFrom(new PeerId(gxClient.getGxService().getUserService()
				.getUserInfo().getUserId()));
		cmd.setTo(new PeerId("", toComponentId));
		cmd.setCommandType(Command.TYPE_CALL);
		if(attributeInit!=null){
			attributeInit.init(cmd);
		}
		new InvokeTask<Command>(getGxClient(), cmd, successCallback, failure,true).executeOnExecutor(executor,new Object());
	}

	private class InvokeTask<T> extends AbstractInvokeTask {
		private SuccessCallback<T> successCallback;
		private Command command;
		/**
		 * When true, resultCommand delivers the reply Command undecoded; when false, the reply is
		 * parsed as JSON.
		 */
		private boolean commandBack;

		public InvokeTask(GXClient gxClient, Command command,SuccessCallback<T> successCallback, FailureCallback failure) {
			super(gxClient, failure);
			this.successCallback = successCallback;
			this.command = command;
		}

		public InvokeTask(GXClient gxClient, Command command,SuccessCallback<T> successCallback, FailureCallback failure,boolean commandBack) {
			super(gxClient, failure);
			this.successCallback = successCallback;
			this.command = command;
			this.commandBack = commandBack;
		}

		@Override
		protected Command createCommand() {
			return command;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void resultCommand(Command command) throws Exception {
			// These exceptions, and JSON parse errors, are caught and printed by
			// AbstractInvokeTask.onPostExecute and do not reach the failure callback.
			if(command==null){
				throw new ImException("command is null");
			}
			if (command != null && command.getCommandType() == Command.TYPE_ERROR) {
				throw new ImException(command.getStringAttribute(1));
			}
			T t = null;
			if (commandBack) {
				t = (T) command;
			} else {
				// 属性2标记返回值是否经过压缩
				Integer zipped = command.getByteAttribute(2);
				// A byte attribute 2 greater than 0 means attribute 1 holds compressed bytes,
				// which are expanded to a string before parsing. A missing or zero flag means
				// attribute 1 is parsed directly as a JSON string.
				if (zipped != null && zipped.intValue() > 0) {
					byte[] bytes = command.getByteArrayAttribute(1);
					String ret = ZipUtil.zip2String(bytes);
					t = (T) new JSONObject(ret);
				} else {
					t = (T) new JSONObject(command.getStringAttribute(1));
				}
			}
			if (t != null) {
				successCallback.onResult(t);
			}
		}

	}
}
