// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Marks the SDK ready and keeps the application context for the parts that need one but are
 * not given it (GeoCoder).
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        // Unlike the real SDK, no API key is checked here.
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * The application context given to initialize, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
