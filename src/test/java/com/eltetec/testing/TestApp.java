/*
 * Prepares the JVM as for a new process before the real application start. In order, it drops the
 * old SDK singletons, starts new servers and stores their registration URL, all before
 * super.onCreate runs.
 */
package com.eltetec.testing;

import com.eltetec.app.GXApplication;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.service.KeepAliveJobService;
import com.eltetec.base.connect.GXConnectionService;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.base.file.download.DownloadFileService;
import com.eltetec.base.file.upload.UploadFileService;
import com.eltetec.base.service.GXFileService;
import com.eltetec.base.service.GXWorkFlowService;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as it starts after a user saved the server settings (SettingSerPortActivity): each
 * test's application start brings up fresh stand-in servers on free ports and saves their
 * registration address in pref "serverPort" before GXApplication reads it.
 */
public class TestApp extends GXApplication {

    @Override
    public void onCreate() {
        // Runs first, so that super.onCreate builds each of these singletons anew.
        newProcess();
        // Must follow newProcess and precede the put, since the stored URL carries the new
        // servers' port.
        StandIn.restart();
        new ServerPortSPUtil(this).putString(ServerPortSPUtil.REG_ADDRESS_KEY, StandIn.servers().getRegBaseUrl());
        super.onCreate();
    }

    /**
     * Tests share one JVM, so the SDK's singletons would keep the previous test's GXService: the
     * previous connection is logged out (its reconnect worker then stays idle) and the singletons
     * are dropped, as a new process would start.
     */
    private static void newProcess() {
        // Each field is reached by name through reflection, so renaming any of them makes every
        // test's application start fail here.
        GXConnectionService previous = ReflectionHelpers.getStaticField(GXConnectionService.class, "instance");
        if (previous != null) {
            // Logging out comes before the field is cleared, while the old instance can still be
            // reached.
            previous.logout();
        }
        ReflectionHelpers.setStaticField(GXConnectionService.class, "instance", null);
        ReflectionHelpers.setStaticField(ReconnectWorkerService.class, "instance", null);
        ReflectionHelpers.setStaticField(GXFileService.class, "gxFileService", null);
        ReflectionHelpers.setStaticField(GXWorkFlowService.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadFileService.class, "downloadFileService", null);
        ReflectionHelpers.setStaticField(UploadFileService.class, "uploadFileService", null);
        ReflectionHelpers.setStaticField(KeepAliveJobService.class, "mKeepAliveService", null);
    }
}
