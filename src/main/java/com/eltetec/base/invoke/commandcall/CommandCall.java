package com.eltetec.base.invoke.commandcall;

import com.eltetec.android.GXClient;

public class CommandCall {
	/**ajax请求的命令id*/
	public final static int AJAX_COMMANDIDS = 301;
	
	protected GXClient gxClient;
	
	public CommandCall(GXClient gxClient){
		this.gxClient = gxClient;
	}

	/**
	 * @return the gxClient
	 */
	public GXClient getGxClient() {
		return gxClient;
	}
	
}
