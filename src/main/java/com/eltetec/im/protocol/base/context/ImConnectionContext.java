/*
 * Adds a connection's type and version to the packet and codec lookups of PacketMgrContext.
 */
package com.eltetec.im.protocol.base.context;

public interface ImConnectionContext extends PacketMgrContext {
	public int getConnType();

	public int getConnVersion();
}
