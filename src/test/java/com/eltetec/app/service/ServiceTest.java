/*
 * Robolectric tests for three background pieces of the app. The boot receiver starts
 * WelcomeActivity only on boot completion. CoreMessageService keeps a looping silent track playing
 * while it lives. KeepAliveJobService brings back the welcome screen when the running-process list
 * is empty. Each test drives its component directly, through a Robolectric controller or a plain
 * onReceive call, then reads any activity launch from the application shadow. The job test depends
 * on call order: the first onStartJob runs with the default process list, and only after that list
 * is emptied does the second call start an activity.
 */
package com.eltetec.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * The launch comes from a receiver rather than an activity, so the test requires
     * FLAG_ACTIVITY_NEW_TASK on the started intent.
     */
    @Test
    public void bootCompletedStartsWelcomeOtherActionsNothing() {
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = Screens.nextIntent(1000);
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Calling onReceive directly with another action checks that the receiver itself tests the
        // action. A null from peekNextStartedActivity means no launch was queued.
        new BootReceiver().onReceive(Screens.app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The predicate is constant true, so this call passes at its first check; it only places a
        // waitFor step before the assertion below.
        StandIn.waitFor("idle", 1000, () -> true);
        assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
    }

    @Test
    public void coreMessageServiceLoopsSilence() {
        // ShadowMediaPlayer can play a data source only when media info is registered for it, so
        // the silent raw resource gets a 1000 ms duration. The URI must match the one the service
        // builds from the package name and resource id, or the player below never starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Screens.app().getPackageName() + "/" + R.raw.silent),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The create listener captures the MediaPlayer the service builds internally, which is the
        // test's only handle on it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(p));
        ServiceController<CoreMessageService> service = Robolectric.buildService(CoreMessageService.class).create();
        // onStartCommand gets a null intent, as Android passes when it restarts a sticky service,
        // and must return START_STICKY.
        assertEquals(android.app.Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        assertTrue(player.get().isLooping());
        assertTrue(player.get().isPlaying());
        // Destroying the service must stop playback, and the captured player shows it.
        service.destroy();
        assertFalse(player.get().isPlaying());
    }

    /**
     * The keep-alive job restarts the app only when its main process is gone.
     */
    @Test
    public void keepAliveJobStartsWelcomeWhenMainProcessIsGone() {
        // The service is both created and bound before onStartJob is called. The first run uses
        // Robolectric's default process list, and the assertion below shows that this starts no
        // activity.
        ServiceController<KeepAliveJobService> job = Robolectric.buildService(KeepAliveJobService.class).create().bind();
        job.get().onStartJob(params());
        StandIn.waitFor("idle", 1000, () -> true);
        assertNull(shadowOf(Screens.app()).peekNextStartedActivity());

        ActivityManager am = (ActivityManager) Screens.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Replacing the running-process list with an empty one is the condition under which the
        // second run starts WelcomeActivity.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        job.get().onStartJob(params());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());
        // The static flag must read true once the job has been started.
        assertTrue(KeepAliveJobService.isJobServiceAlive());
    }

    /**
     * JobParameters has no public constructor, so it is built by reflection with job id 1, empty
     * extras bundles, and null or false for every other argument. The parameter types must match
     * the constructor of the Android level Robolectric runs, or callConstructor fails.
     */
    private static JobParameters params() {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 1),
                ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()),
                ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
    }
}
