/*
 * Integer codes for the client's network: mobile 1 to 3, Wi-Fi 4, LAN 5, and 0xFF (255) when it is
 * unknown.
 */
package com.eltetec.im.protocol.constant;

public interface NetworkType {
	
	public static final int MOBILE_2G = 1;
	public static final int MOBILE_3G = 2;
	public static final int MOBILE_4G = 3;
	public static final int WIFI = 4;
	public static final int LAN = 5; // lan环境的网络，比如pc端等。
	public static final int UNKNOWN = 0xFF;
	
}
