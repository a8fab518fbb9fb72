/*
 * Names which direction of a session's traffic has been idle: reads, writes or both.
 */
package com.eltetec.im.net.core;

public enum IdleStatus
{
    READ_IDLE,WRITE_IDLE,BOTH_IDLE;
}
