/*
 * Reads a workflow init message's plugin id and title from the stored IM message and reports
 * WORK_FLOW_INIT as its content type. handle looks the content up by msg id through the entity
 * service and fills a fresh instance. accept matches only that one type.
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

/**
 * Workflow creation message (business type 4). The plugin id is string attribute 32 and the flow
 * title attribute 33 of the stored message.
 */
public class FlowInitMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

	private String pluginId; 				//第三方流程插件ID
	private String title;					//流程标题

	@Override
	public FlowInitMessage handle(GXMessage msg) {
		// handle always returns a new object and never fills this one; if no content is stored or
		// the lookup fails, both fields stay null instead of the method returning null.
		FlowInitMessage flowInitMessage = new FlowInitMessage();
		try {
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				flowInitMessage.setPluginId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_PLUGIN_ID));
				flowInitMessage.setTitle(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_TITLE));
			}
		} catch (PersistException e) {
			// A PersistException is printed and swallowed, so callers cannot tell a failed lookup
			// from a message without these attributes.
			e.printStackTrace();
		}
		return flowInitMessage;
	}

	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.WORK_FLOW_INIT;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
