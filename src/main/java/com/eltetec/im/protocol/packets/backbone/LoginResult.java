/*
 * Integer result codes compared against the result byte of authentication replies.
 */
package com.eltetec.im.protocol.packets.backbone;

public final class LoginResult {
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
}
