/*
 * Attribute ids and a handler bean name for plugin invocation. Several ids repeat: 0x01 serves
 * RESULT_VALUE, FROM_ORG_ID and ERROR_REASON. An id therefore names an attribute only together
 * with the part of the message being read.
 */
package com.eltetec.im.protocol.constant.biz;

public interface PluginInvocationAttrIds {
	public static final int RESULT_VALUE = 0x01;
	public static final int IS_GZIP_RESPONSE = 2;
	public static final int FROM_ORG_ID = 0x01;
	public static final int FROM_USER_ID = 0x02;
	public static final int TO_ORG_ID = 0x03;
	public static final int TO_USER_ID = 0x04;
	public static final int FROM_PLUGIN_ID = 0x05;
	public static final int ERROR_CODE = 0x02;
	public static final int ERROR_REASON = 0x01;
	/**
	 * Call target attributes run without gaps from 0x0B (11) to 0x10 (16), followed by
	 * IS_GZIP_REQUEST at 17.
	 */
	public static final int PLUGIN_ID = 0x0B;
	public static final int PLUGIN_VERSION = 0x0C;
	public static final int API_BEAN_ID = 0x0D;
	public static final int API_METHOD_NAME = 0x0E;
	public static final int PARAMETER_IDENT = 0x0F;
	public static final int PARAMS = 0x10;
	public static final int IS_GZIP_REQUEST = 17;
	
	public static final String ENT_HANDLER_BEAN_NAME="pluginInvocationHandlerBean4Ent";
	
}
