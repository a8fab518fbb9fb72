/*
 * Forwards connection-listener registration and the connected-state query to the connection
 * service reached through the held client, and keeps no state of its own besides that client.
 */
package com.eltetec.android.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXConnectionListener;

/**
 * 
 * 连接管理
 *
 */
public class GXConnectionManager {
	private GXClient gxClient;
	
	public GXConnectionManager(GXClient gxClient) {
		this.gxClient = gxClient;
	}
	
	public void addConnectionListener(GXConnectionListener gxConnectionListener) {
		gxClient.getGxService().getConnectionService().addConnectionListener(gxConnectionListener);
	}

	public void removeConnectionListener(GXConnectionListener gxConnectionListener) {
		gxClient.getGxService().getConnectionService().removeConnectionListener(gxConnectionListener);
	}

	/**
	 * Asks the connection service on every call rather than caching a result.
	 */
	public boolean isConnected() {
		return gxClient.getGxService().getConnectionService().isConnected();
	}

}
