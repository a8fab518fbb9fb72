package com.eltetec.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.main.MeFragment;
import com.eltetec.app.main.WelcomeActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    @Test
    public void meTabSettingsThenLogout() throws Exception {
        GxMainActivity main = Screens.mainScreen("u1");
        Robolectric.buildService(ReconnectWorkerService.class).create().startCommand(0, 1);
        Screens.click(((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(3));
        StandIn.waitFor("me tab", 1000, () -> true);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("我");
        assertEquals("张伟", ((TextView) me.getView().findViewById(R.id.tv_user_name)).getText().toString());

        Screens.clickText(me.getView(), "设置");
        Intent setting = Screens.nextIntent(1000);
        SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class, setting).setup().get();
        Screens.png(set, "setting");
        assertEquals("版本号：" + Screens.app().getPackageManager().getPackageInfo(Screens.app().getPackageName(), 0).versionName,
                ((TextView) set.findViewById(R.id.tv_app_version)).getText().toString());

        CheckBox contacts = set.findViewById(R.id.box_contact_visibili);
        boolean open = contacts.isChecked();
        Screens.click(contacts);
        Data data = StandIn.servers().getData();
        StandIn.waitFor("visibility on the server", 10000, () -> data.user("u1").openInfo != open);

        Screens.click(set.findViewById(R.id.box_background_visibili));
        assertTrue(new ServerPortSPUtil(set).getServerPort().isShowInBackground());
        assertTrue(GXOptions.SHOW_IN_BACKGROUND);

        Screens.click(set.findViewById(R.id.voice_set));
        VoiceListActivity voices = Screens.next(VoiceListActivity.class);
        Screens.png(voices, "voice_list");
        RecyclerView list = voices.findViewById(R.id.recyclerView);
        Screens.click(list.getChildAt(0));
        assertEquals(VoiceService.getInstance(voices).getSystemVoiceUri(), VoiceService.getInstance(voices).getSavedImVoice().getUrl());

        Screens.click(set.findViewById(R.id.tv_plugins));
        Screens.png(Screens.next(MyPluginActivity.class), "my_plugin");

        Screens.click(set.findViewById(R.id.tv_logout));
        StandIn.waitFor("link closed", 10000, () -> !StandIn.servers().getImServer().isOnline("u1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(set.isFinishing());
        shadowOf(main).receiveResult(setting, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());
        assertTrue(main.isFinishing());
        List<String> stopped = new ArrayList<>();
        for (Intent i = shadowOf(Screens.app()).getNextStoppedService(); i != null; i = shadowOf(Screens.app()).getNextStoppedService()) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.toString(), stopped.contains(DaemonService.class.getName()) && stopped.contains(CoreMessageService.class.getName()));

        // 重连服务被唤醒也不再登录
        ReconnectWorkerService.getInstance().notifyReconnect();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            StandIn.waitFor("a while", 100, () -> true);
            assertFalse("logged in again", StandIn.servers().getImServer().isOnline("u1"));
        }
        assertFalse(GXClient.getInstance().isUserLogin());
    }
}
