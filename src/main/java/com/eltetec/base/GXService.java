/*
 * Builds one instance of each messaging subsystem for a client, passing itself to every one so
 * they can reach the client, the context and each other through its getters. It also keeps the
 * offset between server and local clocks. The constructor creates all subsystems in a fixed order
 * and links the connection's packet listener to the packet dispatcher, so packets received on the
 * connection reach the dispatcher. Every subsystem field is assigned only in the constructor;
 * serverTime changes only through setServerTime.
 */
package com.eltetec.base;

import android.content.Context;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXIntentAction;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.job.GXJobManager;
import com.eltetec.base.message.businessofflinemsg.BusinessOfflineMsgServer;
import com.eltetec.base.notification.NotificationService;
import com.eltetec.base.service.GXAvatarService;
import com.eltetec.base.service.GXContactService;
import com.eltetec.base.service.GXConversationService;
import com.eltetec.base.service.GXFileService;
import com.eltetec.base.service.GXFriendsApplyService;
import com.eltetec.base.service.GXGroupApplyService;
import com.eltetec.base.service.GXGroupService;
import com.eltetec.base.service.GXMessageService;
import com.eltetec.base.service.GXMsgNotificationService;
import com.eltetec.base.service.GXPacketDispatcherService;
import com.eltetec.base.service.GXPluginService;
import com.eltetec.base.service.GXUserService;
import com.eltetec.base.service.GxTodoNotificationService;

public class GXService {
    /**
     * Holds the offset of server time from the local clock in milliseconds, not an absolute time.
     * It starts at 0, so before setServerTime is called getServerTime returns plain local time.
     */
    private long serverTime;

    private Context context;

    private GXClient gxClient;

    private GXUserService userService;

    private GXEntityService entityService;

    private GXMessageService messageService;

    private GXMsgNotificationService msgNotificationService;

    private GxTodoNotificationService todoNotificationService;

    private GXContactService contactService;

    private GXGroupService groupService;

    private GXAvatarService avatarService;

    private GXConversationService conversationService;

    private NotificationService notificationService;

    private GXFileService fileService;

    private GXFriendsApplyService friendsApplyService;

    private GXGroupApplyService groupApplyService;

    private GXConnectionService connectionService;

    private GXJobManager jobManager;

    private GXPluginService pluginService;

    private BusinessOfflineMsgServer offlineMsgServer;

    private GXPacketDispatcherService packetDispatcherService;

    /**
     * Assigned last in the constructor, so it is still null while the subsystems above are being
     * built.
     */
    private GXIntentAction intentAction;

    public GXClient getGxClient() {
        return gxClient;
    }

    public Context getContext() {
        return context;
    }

    public GXMsgNotificationService getMsgNotificationService() {
        return msgNotificationService;
    }

    public GxTodoNotificationService getTodoNotificationService() {
        return todoNotificationService;
    }

    public GXEntityService getEntityService() {
        return entityService;
    }

    public GXContactService getContactService() {
        return contactService;
    }

    public GXGroupService getGroupService() {
        return groupService;
    }

    public GXAvatarService getAvatarService() {
        return avatarService;
    }

    public GXConversationService getConversationService() {
        return conversationService;
    }

    public GXUserService getUserService() {
        return userService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public GXFileService getFileService() {
        return fileService;
    }

    public GXFriendsApplyService getFriendsApplyService() {
        return friendsApplyService;
    }

    public GXGroupApplyService getGroupApplyService() {
        return groupApplyService;
    }

    public GXJobManager getJobManager() {
        return jobManager;
    }

    public GXPluginService getPluginService() {
        return pluginService;
    }

    public GXConnectionService getConnectionService() {
        return connectionService;
    }

    public BusinessOfflineMsgServer getOfflineMsgServer() {
        return offlineMsgServer;
    }

    public GXMessageService getMessageService() {
        return messageService;
    }

    public GXIntentAction getIntentAction() {
        return intentAction;
    }

    public GXPacketDispatcherService getPacketDispatcherService() {
        return packetDispatcherService;
    }

    /**
     * The order matters: gxClient and context come first so service constructors calling
     * getGxClient or getContext get them, and the listener link needs the dispatcher to exist.
     */
    public GXService(GXClient gxClient, Context context, GXIntentAction intentAction) {
        // gxClient must not be null, because the connection setup below calls
        // gxClient.getGxOptions().
        this.gxClient = gxClient;
        this.context = context;
        this.userService = new GXUserService(this);
        this.entityService = new GXEntityService(this);
        this.messageService = new GXMessageService(this);
        this.msgNotificationService = new GXMsgNotificationService(this);
        this.todoNotificationService = new GxTodoNotificationService(this);
        this.contactService = new GXContactService(this);
        this.groupService = new GXGroupService(this);
        this.avatarService = new GXAvatarService(this);
        this.conversationService = new GXConversationService(this);
        this.notificationService = new NotificationService(this);
        // Obtained through getInstance rather than a new instance, unlike most siblings.
        this.fileService = GXFileService.getInstance(this);
        this.friendsApplyService = new GXFriendsApplyService(this);
        this.groupApplyService = new GXGroupApplyService(this);
        // The connection settings come from the client's options, not from this object.
        this.connectionService =  GXConnectionService.getInstance(this, gxClient.getGxOptions().getConnectionConfig());
        this.jobManager = new GXJobManager(this);
        this.pluginService = new GXPluginService(this);
        this.offlineMsgServer = new BusinessOfflineMsgServer(this);
        this.packetDispatcherService = new GXPacketDispatcherService(this);
        // Must follow creation of packetDispatcherService; set earlier, the listener would be
        // null.
        this.connectionService.setPacketListener(packetDispatcherService);
        // A constructor above that calls getIntentAction on this object receives null, since this
        // assignment comes after it.
        this.intentAction = intentAction;
    }

    /**
     * Get the current server time
     * @return The current server time
     */
    public long getServerTime() {
        long currentTime = System.currentTimeMillis();
        // Adds the stored offset to the current local time. Example: an offset of 500 and a local
        // time of 1,002,000 give 1,002,500.
        return serverTime + currentTime;
    }

    /**
     * @Title: setServerTime
     * @Description: Set the current server time
     * @param serverTime The present server time
     */
    public void setServerTime(long serverTime) {
        // Stores the difference rather than the value so server time keeps advancing with the
        // local clock. Example: a server time of 1,000,500 given at local time 1,000,000 stores
        // 500.
        this.serverTime = serverTime - System.currentTimeMillis();
    }
}
