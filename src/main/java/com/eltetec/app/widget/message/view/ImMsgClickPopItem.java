/*
 * Holds one matched piece of message text together with the kind of match it is.
 */
package com.eltetec.app.widget.message.view;

public class ImMsgClickPopItem{
	public String coutent;
	public ImMsgClickPopItemType type;
}
