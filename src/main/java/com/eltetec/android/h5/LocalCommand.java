/*
 * Single command that runs against a GXClient with an untyped argument and result.
 */
package com.eltetec.android.h5;

import com.eltetec.android.GXClient;

public interface LocalCommand {
	Object execute(GXClient client, Object argument);
}
