/*
 * Flow-chat offline-message handler: it accepts only GET_OFFLINE_MSG, queries the server's ids
 * with GET_INTER_COMP_OFFLINE_MSG_ID, and syncs the missing ones with GET_OFFLINE_MSG.
 */
package com.eltetec.base.message.businessofflinemsg.impl;

import com.eltetec.base.GXService;
import com.eltetec.base.invoke.CommandIds;

public class FlowChatBusinessOfflineMsg extends AbstractBusinessOfflineMsg {
    public FlowChatBusinessOfflineMsg(GXService service) {
        super(service);
    }

    @Override
    protected int getCommandId() {
        return CommandIds.GET_OFFLINE_MSG;
    }

    @Override
    public boolean accept(int commandId) {
        return CommandIds.GET_OFFLINE_MSG == commandId;
    }

    @Override
    public void requestAbsentMsg(String receiverId, String senderId, String sideId) {
        // The receiver becomes the peer id, the sender the own id, and the side id the own company
        // id used by the local query.
        findAbsentMessages(receiverId, senderId, sideId);
    }

    @Override
    public void setOrgId(String orgId) {
        // Stored for the base class, which reads it when the background query starts.
        this.orgId = orgId;
    }

    @Override
    protected int getMsgIdsCommandId() {
        return CommandIds.GET_INTER_COMP_OFFLINE_MSG_ID;
    }
}
