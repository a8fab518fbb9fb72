/*
 * Gets back the WebHost whose getHostId equals the given id.
 */
package com.eltetec.android.h5;

public interface WebHostResult {

    WebHost find(int hostId);

}
