/*
 * Callback that lets a caller set a command's attributes before sending.
 */
package com.eltetec.base.invoke;

import com.eltetec.im.protocol.packets.Command;

public interface AttributeInit {
	/**
	 * 在发送前设置命令的属性
	 */
	public void init(Command cmd);

}
