/*
 * Marks a stored message as received by this client or sent from it.
 */
package com.eltetec.base.message;

public enum GXMessageWay {

	Incoming,
	
	Outgoing;
	
}
