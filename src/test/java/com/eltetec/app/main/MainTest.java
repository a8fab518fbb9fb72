/*
 * Checks the main screen of a signed-in user under Robolectric: the services and periodic job it
 * starts, the four tabs and the page each shows, the unread badge fed through the IM server by a
 * second client, the top-right menu, the one-pixel activity tied to screen off and on, Back, and
 * rebuilding from saved state. A second test puts the conversation page into the
 * refused-old-client state and follows the update banner to the version notes dialog.
 * Screens.mainScreen supplies the signed-in activity, and StandIn supplies the servers and their
 * Data.
 */
package com.eltetec.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltetec.android.exception.OldClientVersionException;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.service.CoreMessageService;
import com.eltetec.app.service.DaemonService;
import com.eltetec.app.service.KeepAliveJobService;
import com.eltetec.app.service.SinglePixelActivity;
import com.eltetec.app.utils.version.VersionDescriptionDialogActivity;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode gives views real measurement and layout under Robolectric, which the
 * menu-row height check below relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * A stored user opens the main screen: the tabs of appui.xml, the services it starts, the
     * unread badge, the top-right menu, the 1-pixel activity while the screen is off, and Back.
     */
    @Test
    public void mainScreenTabsServicesBadge() throws Exception {
        GxMainActivity main = Screens.mainScreen("u1");

        List<String> started = new ArrayList<>();
        // Drains the started-service queue until it returns null. containsAll is used because
        // other services may also start and their order is not fixed.
        for (Intent i = shadowOf(Screens.app()).getNextStartedService(); i != null; i = shadowOf(Screens.app()).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.containsAll(java.util.Arrays.asList(ReconnectWorkerService.class.getName(),
                DaemonService.class.getName(), CoreMessageService.class.getName())));
        // Only the first pending job is read, so KeepAliveJobService must be the first scheduled,
        // and it must be periodic.
        List<JobInfo> jobs = ((JobScheduler) Screens.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(KeepAliveJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());

        RadioGroup tabs = main.findViewById(R.id.radio_group);
        // names and pages line up with the RadioGroup children by index, so clicking tab i must
        // show only a pages[i] fragment.
        String[] names = {"消息", "工作", "通讯录", "我"};
        Class<?>[] pages = {ConversationFragment.class, FunctionFragment.class, ContactFragment.class, MeFragment.class};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            assertEquals(names[i], tab.getText().toString());
            Screens.click(tab);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Untagged fragments and those whose tag starts with Rx are not tab pages and are
                // skipped.
                if (f.getTag() != null && !f.getTag().startsWith("Rx")) {
                    // For each page, being an instance of the clicked tab's class must equal being
                    // visible, so exactly that page shows. The tag names the page that fails.
                    assertEquals(f.getTag(), pages[i].isInstance(f), f.isVisible());
                }
            }
        }

        ((RadioButton) tabs.getChildAt(0)).performClick();
        // With the message tab selected again, a second client signed in as u2 sends one text to
        // u1, and the badge must read 1 within 10000.
        Peer u2 = Peer.login("u2");
        u2.sendText("u1", "在吗");
        StandIn.waitFor("badge 1", 10000, () -> "1".contentEquals(badge(main)));
        u2.close();

        main.findViewById(R.id.menu_icon).performClick();
        ArrayList<View> rows = new ArrayList<>();
        // The row is found by its text and the main looper is idled so the dialog gets laid out. A
        // zero height would mean the row exists but takes no space.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "添加好友", View.FIND_VIEWS_WITH_TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("添加好友 has no height", rows.get(0).getHeight() > 0);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加好友");
        assertEquals("com.eltetec.app.contact.ui.ContactAddActivity", Screens.nextIntent(1000).getComponent().getClassName());

        // Screen off must start SinglePixelActivity with a window one pixel wide, and screen on
        // must make it finish within 1000.
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent pixel = Screens.nextIntent(1000);
        assertEquals(SinglePixelActivity.class.getName(), pixel.getComponent().getClassName());
        SinglePixelActivity onePixel = Robolectric.buildActivity(SinglePixelActivity.class, pixel).setup().get();
        assertEquals(1, onePixel.getWindow().getAttributes().width);
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StandIn.waitFor("1-pixel gone", 1000, onePixel::isFinishing);

        // Back moves the task to the background instead of finishing the main screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // 重建（旋转、进程恢复）后页签还是四个，不再叠一层
        ActivityController<GxMainActivity> first = Robolectric.buildActivity(GxMainActivity.class, main.getIntent()).setup();
        // State is saved from a fresh instance and passed to a second one. The count below
        // therefore covers fragments the fragment manager restores plus any the activity adds.
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        GxMainActivity again = Robolectric.buildActivity(GxMainActivity.class, main.getIntent()).setup(state).get();
        int pagesShown = 0;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && !f.getTag().startsWith("Rx")) {
                pagesShown++;
            }
        }
        assertEquals(4, pagesShown);
    }

    /**
     * A refused old client: the conversation tab's banner offers the update, the registration
     * server (at the address the app is set to) answers the version check, and the new version's
     * notes show.
     */
    @Test
    public void oldClientIsOfferedTheNewVersion() throws Exception {
        // The version is set before the main screen exists. Its name and file name come back in
        // the update intent's extras.
        Data data = StandIn.servers().getData();
        synchronized (data) {
            data.version.versionName = "3.9.0";
            data.version.versionCode = "21";
            data.version.fileName = "app_3.9.0.apk";
            data.version.fileSize = "2048";
        }
        GxMainActivity main = Screens.mainScreen("u1");
        // The conversation page is found by its tab title, which the tab fragments carry as their
        // tag.
        ConversationFragment conversations = (ConversationFragment) main.getSupportFragmentManager().findFragmentByTag("消息");
        // onClosed with OldClientVersionException puts the page into the refused-client state,
        // whose banner carries the 现在升级 button.
        conversations.onClosed(new OldClientVersionException());
        StandIn.waitFor("banner", 1000, () -> true);
        Screens.clickText(conversations.getView(), "现在升级");

        // After the version check answers, VersionDescriptionDialogActivity is started. content is
        // built from versionName, giving 版本 3.9.0 更新说明, and serviceFileName is the fileName.
        Intent notes = Screens.nextIntent(10000);
        assertEquals(VersionDescriptionDialogActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("版本 3.9.0 更新说明", notes.getStringExtra("content"));
        assertEquals("app_3.9.0.apk", notes.getStringExtra("serviceFileName"));
        // Building the activity shows a dialog whose content view holds the same notes.
        Robolectric.buildActivity(VersionDescriptionDialogActivity.class, notes).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("版本 3.9.0 更新说明", content.getText().toString());
    }

    /**
     * Reads the count from the second child of the view that holds tv_badge, so it depends on that
     * layout order. A hidden label yields an empty string, so no badge compares as "" rather than
     * as stale text.
     */
    private static CharSequence badge(GxMainActivity main) {
        android.view.ViewGroup box = (android.view.ViewGroup) main.findViewById(R.id.tv_badge).getParent();
        android.widget.TextView label = (android.widget.TextView) box.getChildAt(1);
        return label.getVisibility() == android.view.View.VISIBLE ? label.getText() : "";
    }
}
