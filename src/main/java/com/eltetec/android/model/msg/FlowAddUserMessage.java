/*
 * Content for a participant added to a work flow, rebuilt by handle from the stored IM message
 * found by the GXMessage id. Each of the five fields comes from one participant string attribute.
 * When no content is stored, or the lookup throws PersistException, every field of the returned
 * instance is null.
 */
package com.eltetec.android.model.msg;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.im.protocol.packets.Message;

import java.io.Serializable;

public class FlowAddUserMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

	private String pluginId; 				//第三方流程插件ID
	private String addUserId;				//加签人ID
	private String addUserName;				//加签人名称
	private String addUserOrgId;			//加签人单位ID
	private String addUserOrgShortName;		//加签人单位
	
	@Override
	public FlowAddUserMessage handle(GXMessage msg) {
		FlowAddUserMessage flowAddUserMessage = new FlowAddUserMessage();
		try {
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				// The plugin id comes from the participant attribute set, not from the process
				// plugin attribute that FlowMessage reads.
				flowAddUserMessage.setPluginId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PARTICIPANT_PLUGIN_ID));
				flowAddUserMessage.setAddUserId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PARTICIPANT_USER_ID));
				flowAddUserMessage.setAddUserName(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PARTICIPANT_USER_NAME));
				flowAddUserMessage.setAddUserOrgId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PARTICIPANT_USER_ORG_ID));
				flowAddUserMessage.setAddUserOrgShortName(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PARTICIPANT_USER_ORG_SHORT_NAME));
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return flowAddUserMessage;
	}

	/**
	 * accept compares against getType, so the class answers for exactly one content type.
	 */
	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.WORK_FLOW_ADD_PARTICIPANT;
	}

	public String getAddUserId() {
		return addUserId;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId;
	}

	public String getAddUserName() {
		return addUserName;
	}

	public void setAddUserName(String addUserName) {
		this.addUserName = addUserName;
	}

	public String getAddUserOrgId() {
		return addUserOrgId;
	}

	public void setAddUserOrgId(String addUserOrgId) {
		this.addUserOrgId = addUserOrgId;
	}

	public String getAddUserOrgShortName() {
		return addUserOrgShortName;
	}

	public void setAddUserOrgShortName(String addUserOrgShortName) {
		this.addUserOrgShortName = addUserOrgShortName;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}
}
