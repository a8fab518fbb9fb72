/*
 * Runs a ServiceCallback with the given client on the calling thread and returns its result.
 */
package com.eltetec.base.invoke;

import com.eltetec.android.GXClient;

public class ServiceUtils {
	public static <T> T execute(GXClient gxClient,ServiceCallback<T> callback){
		return callback.execute(gxClient);
	}
}
