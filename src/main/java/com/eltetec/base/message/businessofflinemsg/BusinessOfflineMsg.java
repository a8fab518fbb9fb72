/*
 * Handler contract: claims command ids and requests missing offline messages.
 */
package com.eltetec.base.message.businessofflinemsg;

public interface BusinessOfflineMsg {
    boolean accept(int commandId);

    void requestAbsentMsg(String receiverId, String senderId, String sideId);

    void setOrgId(String orgId);
}
