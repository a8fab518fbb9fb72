/*
 * Carries a notification delivered as a message: plugin id, notification id, url, text, alert type
 * and init params. handle() loads the persisted GXImMessageContent for the GXMessage's id, reads
 * each field from the stored protocol Message's attributes and returns them in a new instance. The
 * receiver's own fields are never read or changed. accept() lets a dispatcher select this handler
 * only for GXMessageContentType.NOTIFICATION.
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

public class NotificationMessage implements GXMessageContent,GXMessageContentHandle,Serializable {

    private String pluginId;

    private String notificationId;

    private String url;

    private String content;

    /**
     * Stays 0 when the stored message has no alert type attribute.
     */
    private int alertType;

    /**
     * Filled from the stored message's init params attribute and returned as the raw string.
     */
    private String initParams;

    @Override
    public GXMessageContentType getType() {
        return GXMessageContentType.NOTIFICATION;
    }

    @Override
    public GXMessageContent handle(GXMessage message) {
        // Fresh result that keeps every default (null strings, alertType 0) when the row is
        // absent, the stored Message is null, or the lookup throws.
        NotificationMessage mgsContent = new NotificationMessage();
        GXImMessageContent content;
        try {
            content = GXClient.getInstance().getGxService().getEntityService()
                    .get(GXImMessageContent.class, message.getMsgId());
            if (content != null) {
                Message msg = content.getMessage();
                // Checking the parsed Message for null means a row without one yields a
                // default-filled result instead of a NullPointerException.
                if (msg != null) {
                    mgsContent.setPluginId(msg.getStringAttribute(MessageAttribute.ATTR_PLUGIN_ID));
                    mgsContent.setNotificationId(msg.getStringAttribute(MessageAttribute.ATTR_NOTIFICATION_ID));
                    // The url is read from attribute key 34, given as a number rather than a named
                    // constant.
                    mgsContent.setUrl(msg.getStringAttribute(34));
                    mgsContent.setContent(msg.getStringAttribute(MessageAttribute.ATTR_CONTENT));
                    // Read into an Integer first so that a missing attribute leaves alertType at 0
                    // instead of failing when unboxed.
                    Integer storedAlertType = msg.getIntAttribute(MessageAttribute.ATTR_ALERT_TYPE);
                    if (storedAlertType != null) {
                        mgsContent.setAlertType(storedAlertType);
                    }
                    mgsContent.setInitParams(msg.getStringAttribute(MessageAttribute.ATTR_INIT_PARAMS));
                }
            }
        } catch (PersistException e) {
            // Logged only; the caller still receives whatever was filled in before the failure.
            e.printStackTrace();
        }

        return mgsContent;
    }

    @Override
    public boolean accept(GXMessageContentType type) {
        return getType() == type;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

	public String getInitParams() {
		return initParams;
	}

	public void setInitParams(String initParams) {
		this.initParams = initParams;
	}
    
}
