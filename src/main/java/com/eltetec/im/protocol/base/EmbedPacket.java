/*
 * Contract for nested packets: each reports its embed type and packet version, clones itself, and
 * returns next- and previous-version counterparts.
 */
package com.eltetec.im.protocol.base;

/**
 * 嵌套包（组合模式）
 */
public interface EmbedPacket extends Cloneable {

	int getEmbedPacketType();

	EmbedPacket clone();

	/** 返回下一个版本 */
	EmbedPacket nextVersion();

	/** 返回上一个版本 */
	EmbedPacket previousVersion();

	int getPacketVersion();
}
