package com.eltetec.base.message.businessofflinemsg.impl;

import com.eltetec.base.GXService;

/**
 * Fetches ids with command 71 and syncs with command 72. accept must match getCommandId.
 */
public class FlowChatBusinessOfflineMsg extends AbstractBusinessOfflineMsg {
    public FlowChatBusinessOfflineMsg(GXService service) {
        super(service);
    }

    @Override
    protected int getCommandId() {
        return 72;
    }

    @Override
    public boolean accept(int commandId) {
        return 72 == commandId;
    }

    @Override
    public void requestAbsentMsg(String receiverId, String senderId, String sideId) {
        findAbsentMessages(receiverId, senderId, sideId);
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    protected int getMsgIdsCommandId() {
        return 71;
    }
}
