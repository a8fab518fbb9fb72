/*
 * Two contact states, waiting and normal, identified only by constant name and ordinal.
 */
package com.eltetec.im.protocol.constant;

public enum ContactState {
	WAITING, NORMAL
}
