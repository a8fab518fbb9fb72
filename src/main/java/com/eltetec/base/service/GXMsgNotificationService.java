/*
 * Keeps an unread-message count, a list of distinct senders and the time of the last allowed
 * notification. The fields are plain instance state with no locking. needNotification and need
 * apply the same five-second test to lastMsgTime, but only needNotification moves lastMsgTime
 * forward.
 */
package com.eltetec.base.service;

import com.eltetec.base.GXService;

import java.util.ArrayList;
import java.util.List;

public class GXMsgNotificationService {

    private final static int id = -4370;

    private int unreadMsgCount = 0;
    private long lastMsgTime = -1;
    private List<String> senderList = new ArrayList<String>();

    private GXService gxService;

    public GXMsgNotificationService(GXService gxService) {
        this.gxService = gxService;
    }

    private String getBody(String body) {
        if(body == null) {
            return "";
        }
        // With two or more unread messages, the body is replaced by a count summary, so 3 unread
        // yields "您有 3 条未读消息".
        if (unreadMsgCount > 1) {
            return "您有 " + String.valueOf(unreadMsgCount) + " 条未读消息";
        }
        return body;
    }

    private void update(String senderInfo) {
        unreadMsgCount += 1;
        if (!senderList.contains(senderInfo)) {
            senderList.add(senderInfo);
        }
    }

    /**
     * determine whether to send notification
     */
    public boolean needNotification() {
        // lastMsgTime starts at -1, so the first call passes; a call 3 s after a true result sees
        // 3000 ≤ 5000 and returns false.
        if ((System.currentTimeMillis() - lastMsgTime) > 5 * 1000) {
            lastMsgTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public boolean need() {
        // Runs the same test without stamping the time, so calling it does not use up the
        // five-second window.
        return (System.currentTimeMillis() - lastMsgTime) > 5 * 1000;
    }




}
