/*
 * Pairs an integer host id with a callback id string and converts the pair to and from the text
 * form "hostId-callbackId".
 */
package com.eltetec.android.h5.model;

import java.io.Serializable;

public class HostAndCallback implements Serializable{

    private int hostId;
    private String callbackId;

    public HostAndCallback(int hostId, String callbackId){
        this.hostId = hostId;
        this.callbackId = callbackId;
    }

    public int getHostId() {
        return hostId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public static HostAndCallback parse(String hostIdAndCallback){
        // Splits at the first hyphen, so format("a-b", 3) gives "3-a-b" and parse returns 3 and
        // "a-b". Input with no hyphen or a non-numeric prefix throws.
        int idx = hostIdAndCallback.indexOf("-");
        String hostIdStr = hostIdAndCallback.substring(0, idx);
        int hostId = Integer.parseInt(hostIdStr);
        String callbackId = hostIdAndCallback.substring(idx + 1);

        return new HostAndCallback(hostId, callbackId);
    }

    public static String format(String callbackId, int hostId){
        return hostId + "-" + callbackId;
    }
}
