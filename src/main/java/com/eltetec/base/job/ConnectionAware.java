/*
 * Callbacks for when the connection comes up and when it closes.
 */
package com.eltetec.base.job;

public interface ConnectionAware {
	void onConnected() ;

	void onClosed();
}
