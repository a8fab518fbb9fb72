package com.eltetec.im.net.core;

/**
 * Readable bytes with a position and limit; getShort and getByte widen to int.
 */
public interface IoBuffer
{
    
    public int getShort();

    
    public int getInt();

    long getLong();
    
    public int getByte();

    
    public void getBytes(byte[] dst);

    
    public void getBytes(byte[] dst, int offset, int length);

    /**
     * The number of elements between the current position and the limit
     */
    public int remaining();

    /**
     * Tells whether or not there are any elements between the current position and the limit
     */
    public boolean hasRemaining();
}
