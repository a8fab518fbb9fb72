package com.eltetec.testing;

import com.eltetec.app.GXApplication;
import com.eltetec.app.login.devset.ServerPortSPUtil;

/**
 * The app as it starts after a user saved the server settings (SettingSerPortActivity): each
 * test's application start brings up fresh stand-in servers on free ports and saves their
 * registration address in pref "serverPort" before GXApplication reads it.
 */
public class TestApp extends GXApplication {

    @Override
    public void onCreate() {
        StandIn.restart();
        new ServerPortSPUtil(this).putString(ServerPortSPUtil.REG_ADDRESS_KEY, StandIn.servers().getRegBaseUrl());
        super.onCreate();
    }
}
