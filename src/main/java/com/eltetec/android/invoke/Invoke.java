/*
 * Hands out command-call objects bound to one GXClient and sends raw command packets without
 * blocking the caller. All Invoke instances share one static cached thread pool, and every call
 * object they create receives that same pool.
 */
package com.eltetec.android.invoke;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.invoke.commandcall.DefaultCommandCall;
import com.eltetec.base.invoke.commandcall.EntCommandCall;
import com.eltetec.im.protocol.packets.Command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Invoke {
    private GXClient gxClient;
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public Invoke(GXClient gxClient) {
        this.gxClient = gxClient;
    }

    public DefaultCommandCall getDefaultCommandCall() {
        return getDefaultCommandCall("");
    }

    public DefaultCommandCall getDefaultCommandCall(String toComponentId) {
        return new DefaultCommandCall(executor, gxClient, toComponentId);
    }

    /**
     * The call object receives componentId before orgId, the reverse of this method's parameter
     * order.
     */
    public EntCommandCall getEntCommandCall(String orgId, String componentId) {
        return new EntCommandCall(executor, gxClient, componentId, orgId);
    }

    /**
     * Fire-and-forget: the packet is sent on a pool thread, and an ImException is only logged,
     * never passed back to the caller.
     */
    public void sendCommand(final Command command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gxClient.getGxService().getConnectionService().sendPacket(command);
                } catch (ImException e) {
                    LoggerUtil.e(e.getMessage(), e);
                }
            }
        });
    }


}
