/*
 * Integer codes for the client platform: Android 1, iOS 2, PC 3.
 */
package com.eltetec.im.protocol.constant;

public interface ImClientType {
	public static final int ANDROID = 1;

	public static final int IOS = 2;

	public static final int PC = 3;
}
