/*
 * Work flow message content, rebuilt by handle from the stored IM message found by the GXMessage
 * id. The plugin, action, data, display mode, mobile and web content, action list and top details
 * are copied as strings. Two byte attributes become the closed and anonymous flags, and they use
 * opposite encodings. The string fields are stored raw; nothing here parses the action list or the
 * data.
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

public class FlowMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

	private String pluginId; 				//第三方流程插件ID
	private String actionId;				//第三方事项ID
	private String data;					//第三方流程附加信息数据
	private String showType;				//第三方流程UI的打开方式
    private String mobileContent;			//在APP上打开的URL地址
    private String webContent;				//在PC上打开的URL地址
    private String actionList;				//第三方流程action 
    private boolean isClose;				//true 为关闭状态 false 为运行中
    private String topDetails;              //审批记录其他信息
	private boolean isAnonymous;	//是否匿名

	@Override
	public FlowMessage handle(GXMessage msg) {
		FlowMessage flowMessage = new FlowMessage();
		try {
			GXImMessageContent messageContent = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, msg.getMsgId());
			if(messageContent!=null){
				Message imMsg = messageContent.getMessage();
				flowMessage.setPluginId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_PLUGIN_ID));
				flowMessage.setActionId(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_ACTION_ID));
				flowMessage.setData(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_DATA));
				flowMessage.setShowType(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_CONTENT_TYPE));
				flowMessage.setMobileContent(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_CONTENT));
				flowMessage.setWebContent(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_CONTENT_WEB));
				flowMessage.setActionList(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_ACTION));
				// Byte 0 means closed and any other value means running; for example, 1 gives
				// isClose false.
				flowMessage.setClose(imMsg.getByteAttribute(MessageAttribute.ATTR_PROCESS_CLOSE).intValue()==0?true:false);
				flowMessage.setTopDetails(imMsg.getStringAttribute(MessageAttribute.ATTR_PROCESS_TOP_DETAILS));
				// Only byte 1 marks the message anonymous; 0 or any other value gives false. This
				// is the reverse of the close flag, where 0 means true.
				flowMessage.setAnonymous(imMsg.getByteAttribute(MessageAttribute.ATTR_ANONYMOUS).intValue()==1?true:false);
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return flowMessage;
	}
	
	@Override
	public boolean accept(GXMessageContentType type) {
		return getType() == type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.WORK_FLOW_MSG;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getMobileContent() {
		return mobileContent;
	}

	public void setMobileContent(String mobileContent) {
		this.mobileContent = mobileContent;
	}

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}

	public String getActionList() {
		return actionList;
	}

	public void setActionList(String actionList) {
		this.actionList = actionList;
	}

	public boolean isClose() {
		return isClose;
	}

	public void setClose(boolean close) {
		isClose = close;
	}

	public String getTopDetails() {
		return topDetails;
	}

	public void setTopDetails(String topDetails) {
		this.topDetails = topDetails;
	}

	public boolean isAnonymous() {
		return isAnonymous;
	}

	public void setAnonymous(boolean anonymous) {
		isAnonymous = anonymous;
	}
}
