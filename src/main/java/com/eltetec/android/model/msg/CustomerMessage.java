/*
 * Custom message content whose text is a single string attribute of the stored IM message. handle
 * looks up the stored content by the GXMessage id and returns a new instance holding that
 * attribute. It returns an empty instance when nothing is stored or the lookup throws
 * PersistException.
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

public class CustomerMessage implements GXMessageContent, GXMessageContentHandle, Serializable {

	private String messageContent;
	
	@Override
	public CustomerMessage handle(GXMessage msg) {
		CustomerMessage customerMsg = new CustomerMessage();
		try {
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				// The attribute string is kept as is; nothing here parses it.
				customerMsg.setMessageContent(imMsg.getStringAttribute(MessageAttribute.ATTR_OHTER));
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return customerMsg;
	}

	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.CUSTOM;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
}
