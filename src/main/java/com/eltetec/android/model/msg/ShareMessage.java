/*
 * Holds shared article content (title, summary, link and thumbnail) as message content. handle()
 * fetches the stored GXImMessageContent for the message id and copies the four share attributes
 * into a new instance. That instance stays empty if the row is missing or the lookup throws.
 * accept() matches only GXMessageContentType.SHARE.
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

public class ShareMessage implements GXMessageContent,GXMessageContentHandle,Serializable{
	/**
	 * Thumbnail bytes, read with the named share-snapshot attribute key.
	 */
	private byte[] imgSnapshot;//小图
	private String title;//标题
	private String content;//资讯摘要
	private String url;//资讯链接
	
	
	@Override
	public ShareMessage handle(GXMessage message) {
		// The receiver's fields are never read; handle() builds and returns a separate object.
		ShareMessage shareMessage=new ShareMessage();
		GXImMessageContent content;
		try {
			content = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, message.getMsgId());
			if(content!=null){
				Message msg = content.getMessage();
				shareMessage.setTitle(msg.getStringAttribute(MessageAttribute.ATTR_SHARE_TITLE));
				shareMessage.setContent(msg.getStringAttribute(MessageAttribute.ATTR_SHARE_CONTENT));
				shareMessage.setImgSnapshot(msg.getByteArrayAttribute(MessageAttribute.ATTR_SHARE_IMG_SNAPSHOT));//小图
				shareMessage.setUrl(msg.getStringAttribute(MessageAttribute.ATTR_SHARE_URL));
			}
		} catch (PersistException e) {
			// Logged only; the empty or partly filled result is still returned.
			e.printStackTrace();
		}
		return shareMessage;
		
	}
	
	@Override
	public boolean accept(GXMessageContentType type) {
		return getType()==type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.SHARE;
	}


	public byte[] getImgSnapshot() {
		return imgSnapshot;
	}


	public void setImgSnapshot(byte[] imgSnapshot) {
		this.imgSnapshot = imgSnapshot;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}
	

	
}
