/*
 * Holds the offline-message handlers and picks one for a command id. The constructor registers the
 * flow-chat handler, and lookups scan the list in registration order.
 */
package com.eltetec.base.message.businessofflinemsg;

import com.eltetec.base.GXService;
import com.eltetec.base.message.businessofflinemsg.impl.FlowChatBusinessOfflineMsg;

import java.util.ArrayList;
import java.util.List;

public class BusinessOfflineMsgServer {
    private GXService service;
    private List<BusinessOfflineMsg> handlers = new ArrayList<>();

    public BusinessOfflineMsgServer(GXService service) {
        this.service = service;

        handlers.add(new FlowChatBusinessOfflineMsg(service));
    }

    /**
     * Returns the first handler whose accept matches, or null when none does, so callers must
     * check for null.
     */
    public BusinessOfflineMsg getAbsentMsg(int commandId) {
        for (BusinessOfflineMsg businessOfflineMsg : handlers) {
            if (businessOfflineMsg.accept(commandId)) {
                return businessOfflineMsg;
            }
        }
        return null;
    }
}
