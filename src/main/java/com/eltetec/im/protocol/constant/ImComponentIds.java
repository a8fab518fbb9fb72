/*
 * String identifiers for IM server components such as the core, group chat, call and file servers.
 * Most of them end with a dot.
 */
package com.eltetec.im.protocol.constant;

public interface ImComponentIds {
	/** CIM-server */
	public static final String CIM = "cim.";

	/** GroupChat server */
	public static final String GROUP_CHAT = "groupchat.";

	/** Flow-msg server */
	public static final String FLOW_MSG = "flow-msg";

	/** ImCall server */
	public static final String IM_CALL = "imcall.";

	public static final String FILE_SERVER = "fileserver.";

	public static final String DEFAULT = "";

	public static final String ORG_CMP = "imorg.";
}
