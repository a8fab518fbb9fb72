/*
 * Work run against a GXClient that returns a value of type T.
 */
package com.eltetec.base.invoke;

import com.eltetec.android.GXClient;

public interface ServiceCallback<T> {
	public T execute(GXClient gxClient);

}
