/*
 * Exercises the 我 tab of a signed-in user under Robolectric. The first test walks the settings
 * screen in order: cache size and clearing, contact visibility stored on the server, the
 * background option, the notification voice, plugins, then logout. It then checks that services
 * stop and that a woken reconnect worker does not sign in again. The second test changes the
 * avatar from the camera through the app's cropper and checks both the upload and the refusal of a
 * crop that is not an image. Outcomes are read from views, toasts, started intents and the
 * server's Data.
 */
package com.eltetec.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.app.DeviceRows;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.main.MeFragment;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.app.me.setavatar.ShowCutIconActivity;
import com.eltetec.app.me.voiceset.VoiceListActivity;
import com.eltetec.app.me.voiceset.VoiceService;
import com.eltetec.app.service.CoreMessageService;
import com.eltetec.app.service.DaemonService;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    @Test
    public void meTabSettingsThenLogout() throws Exception {
        GxMainActivity main = Screens.mainScreen("u1");
        // The reconnect service is created and started here so that
        // ReconnectWorkerService.getInstance() has an instance to wake after logout.
        Robolectric.buildService(ReconnectWorkerService.class).create().startCommand(0, 1);
        // Child 3 of the radio group is the 我 tab, and its fragment carries that title as its tag.
        Screens.click(((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(3));
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("我");
        assertEquals("张伟", ((TextView) me.getView().findViewById(R.id.tv_user_name)).getText().toString());

        // 524288 bytes is 512 KiB, which the settings screen shows as 0.5M (524288 / 1048576 =
        // 0.5). The file is placed under the external-storage folder this check measures.
        File cache = new File(Environment.getExternalStorageDirectory(), "guanxinnew/img/a.jpg");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[524288]);
        }
        Screens.clickText(me.getView(), "设置");
        Intent setting = Screens.nextIntent(1000);
        SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class, setting).setup().get();
        assertEquals("版本号：" + Screens.app().getPackageManager().getPackageInfo(Screens.app().getPackageName(), 0).versionName,
                ((TextView) set.findViewById(R.id.tv_app_version)).getText().toString());

        TextView clear = set.findViewById(R.id.tv_clear_cache);
        // The size label is filled in after the screen opens, so it is polled rather than read
        // once.
        StandIn.waitFor("cache size", 5000, () -> "清除缓存（0.5M)".contentEquals(clear.getText()));
        Screens.click(clear);
        // Confirming the dialog deletes the file and resets the label before the click returns, so
        // both are asserted at once.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure));
        assertFalse(cache.exists());
        assertEquals("清除缓存（0.0M)", clear.getText().toString());

        CheckBox contacts = set.findViewById(R.id.box_contact_visibili);
        // The server's openInfo is compared against the box's starting state, so the check holds
        // whichever way the box starts.
        boolean open = contacts.isChecked();
        Screens.click(contacts);
        Data data = StandIn.servers().getData();
        StandIn.waitFor("visibility on the server", 10000, () -> data.user("u1").openInfo != open);

        // One click must set the background option both in the stored server-port settings and in
        // the static GXOptions.SHOW_IN_BACKGROUND. Asserting true means the box is expected to
        // start unchecked.
        Screens.click(set.findViewById(R.id.box_background_visibili));
        assertTrue(new ServerPortSPUtil(set).getServerPort().isShowInBackground());
        assertTrue(GXOptions.SHOW_IN_BACKGROUND);

        Screens.click(set.findViewById(R.id.voice_set));
        VoiceListActivity voices = Screens.next(VoiceListActivity.class);
        RecyclerView list = voices.findViewById(R.id.recyclerView);
        // Picking the first row of the voice list must save the system voice URI as the IM voice.
        Screens.click(list.getChildAt(0));
        assertEquals(VoiceService.getInstance(voices).getSystemVoiceUri(), VoiceService.getInstance(voices).getSavedImVoice().getUrl());

        Screens.click(set.findViewById(R.id.tv_plugins));
        Screens.next(MyPluginActivity.class);

        // Logout first closes the IM link. Idling the main looper for two seconds of looper time
        // then runs the delayed steps, after which the settings screen must be finishing.
        Screens.click(set.findViewById(R.id.tv_logout));
        StandIn.waitFor("link closed", 10000, () -> !StandIn.servers().getImServer().isOnline("u1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(set.isFinishing());
        // The settings result goes to the main screen, which must start WelcomeActivity and finish
        // itself.
        shadowOf(main).receiveResult(setting, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Drains the stopped-service queue; DaemonService and CoreMessageService must both be in
        // it.
        List<String> stopped = new ArrayList<>();
        for (Intent i = shadowOf(Screens.app()).getNextStoppedService(); i != null; i = shadowOf(Screens.app()).getNextStoppedService()) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(DaemonService.class.getName()) && stopped.contains(CoreMessageService.class.getName()));

        // 重连服务被唤醒也不再登录
        ReconnectWorkerService.getInstance().notifyReconnect();
        // For two seconds of wall time, in steps of about 100, u1 must never show online again
        // after the reconnect nudge. A single check could miss a late sign-in.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            StandIn.waitFor("a while", 100, () -> true);
            assertFalse("logged in again", StandIn.servers().getImServer().isOnline("u1"));
        }
        assertFalse(GXClient.getInstance().isUserLogin());
    }

    /**
     * A new avatar from the camera, cut in the app's own cropper (no system crop here), reaches
     * the server (cmd 31).
     */
    @Test
    public void avatarFromCameraReachesServer() throws Exception {
        GxMainActivity main = Screens.mainScreen("u1");
        Screens.click(((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(3));
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("我");
        Screens.click(me.getView().findViewById(R.id.card_user_info));
        UserInfoActivity info = Screens.next(UserInfoActivity.class);

        // DeviceRows is registered under the MediaStore authority before the avatar flow starts,
        // so the app's MediaStore calls reach it.
        Robolectric.setupContentProvider(DeviceRows.class, MediaStore.AUTHORITY);
        Screens.click(info.findViewById(R.id.iv_user_head));
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄");
        // The camera intent names its output Uri, and the test writes a 64 by 48 blue JPEG at that
        // Uri's path where the camera would.
        Intent camera = Screens.nextIntent(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the app must read the photo from the output Uri it
        // chose.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        // The next intent opens the app's own ShowCutIconActivity. Pressing sure finishes it, and
        // its result is forwarded to UserInfoActivity.
        Intent cut = Screens.nextIntent(1000);
        ShowCutIconActivity cutter = Robolectric.buildActivity(ShowCutIconActivity.class, cut).setup().get();
        assertEquals(ShowCutIconActivity.class.getName(), cut.getComponent().getClassName());
        Screens.click(cutter.findViewById(R.id.sure));
        assertTrue(cutter.isFinishing());
        shadowOf(info).receiveResult(cut, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        // Success shows as the toast and as a non-empty avatar stored for u1 on the server, read
        // under Data's monitor.
        Screens.waitToast("修改头像成功");
        Data data = StandIn.servers().getData();
        byte[] sent;
        synchronized (data) {
            sent = data.user("u1").avatar;
            assertTrue(sent.length > 0);
        }

        // a cropped file that is no image is refused here and the server keeps the avatar
        File notImage = new File(info.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        // A hand-made crop result whose cropUrl points at a text file must end in the failure
        // toast. assertSame then shows the server still holds the very array stored before.
        shadowOf(info).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("cropUrl", notImage.getPath()));
        Screens.waitToast("修改头像失败");
        synchronized (data) {
            assertSame(sent, data.user("u1").avatar);
        }
    }
}
