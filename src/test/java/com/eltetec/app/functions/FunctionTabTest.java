/*
 * Drives the main screen's function grid through Robolectric, logged in as u1 against the
 * in-process test servers, and checks what the grid shows and what tapping it does. Each test
 * first calls openTab, which stores the activity and its grid in fields that rows and tap then
 * read. Both helpers wait for layout before touching view holders. Tests change the shared server
 * Data under its lock before logging in or before asking the server to push a change. They then
 * poll with StandIn.waitFor, because the app fetches and downloads on other threads.
 */
package com.eltetec.app.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.functions.view.FunctionSetActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.base.db.entity.GXImFunction;
import com.eltetec.base.db.entity.GXImFunctionId;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The function tab (工作) of the main screen, logged in as u1 against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionTabTest {

    /**
     * Set by openTab and read by every helper below, so openTab must run first in each test.
     */
    private GxMainActivity main;
    private RecyclerView grid;

    /**
     * Logs in, opens the main screen and its function tab, and waits for the grid and for the
     * plugin p1 the login fetched.
     */
    private void openTab(int rows) {
        main = Screens.mainScreen("u1");
        ((RadioButton) main.findViewById(1)).performClick();
        grid = main.findViewById(R.id.rv_function);
        // The item count is compared exactly, so the caller passes the row count it expects,
        // headers and separators included. With the starting data, seven means [日常办公], two items,
        // a separator, [信息中心], one item and a separator.
        StandIn.waitFor("function grid", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        // Waiting for the plugin as well keeps later taps from racing the download that login
        // started.
        StandIn.waitFor("plugin p1", 10000, this::pluginInstalled);
    }

    /**
     * Installed means three things: the plugin manager has a record for p1 in inst-o1/o1, it is
     * not downloading, and its index.html is on disk. A record alone is not enough, and the first
     * test relies on that after deleting the files.
     */
    private boolean pluginInstalled() {
        GXPlugins p = GXClient.getInstance().getPluginsManager().getGXPlugin("p1", "inst-o1", "o1");
        return p != null && !p.isDownloading() && pluginFile().exists();
    }

    private File pluginFile() {
        // Plugin files are unpacked under the app's webapp database directory by org and plugin
        // id, so deleting this file's parent removes the whole p1 folder.
        return new File(main.getDatabasePath("webapp"), "o1/p1/index.html");
    }

    private String rows() {
        // findViewHolderForAdapterPosition only finds holders that are laid out, so this waits
        // until no layout is pending before reading them.
        StandIn.waitFor("layout", 2000, () -> !grid.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            int type = grid.getAdapter().getItemViewType(i);
            // View type 2 becomes "-". Type 1 is a header whose whole item view is a TextView,
            // shown in brackets. Any other type is a function cell named by tv_name. For example,
            // the starting grid reads "[日常办公] 请假申请 我的审批 - [信息中心] 通知公告 -".
            rows.add(type == 2 ? "-" : type == 1 ? "[" + ((TextView) h.itemView).getText() + "]"
                    : ((TextView) h.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return String.join(" ", rows);
    }

    private void tap(int position) {
        StandIn.waitFor("layout", 2000, () -> !grid.isLayoutRequested());
        // Positions count headers and separators, so position 1 is the first function under the
        // first header.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tabListsMenusAndAMissingPluginIsFetchedAgainAndOpens() throws Exception {
        openTab(7);
        assertEquals("[日常办公] 请假申请 我的审批 - [信息中心] 通知公告 -", rows());

        // 插件文件不在了：清掉旧记录、重新拉取功能，插件再下载解压
        FileUtils.deleteDir(pluginFile().getParent());
        // Position 1 is 请假申请. With its files gone, the tap shows the re-download toast and starts
        // no page, as the next two asserts check.
        tap(1);
        assertEquals("插件不存在，正在重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The re-download also refetches the function list, so both the plugin and a full
        // seven-row grid are awaited before tapping again.
        StandIn.waitFor("plugin p1 again", 10000, this::pluginInstalled);
        StandIn.waitFor("grid again", 10000, () -> grid.getAdapter().getItemCount() == 7);

        tap(1);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
        // The page parameters carry the plugin id and the function's url relative to the plugin
        // folder, which is why the url is index.html#leave.
        GXH5PageParams params = (GXH5PageParams) page.getSerializableExtra(WebAppActivity.H5_PAGE_PARAMS);
        assertEquals("p1", params.getPluginId());
        assertEquals("index.html#leave", params.getUrl());
        // Reading the re-unpacked file proves the page content came back, not just the manager
        // record.
        assertTrue(new String(Files.readAllBytes(pluginFile().toPath()), StandardCharsets.UTF_8).contains("办公助手"));
    }

    @Test
    public void editModeMovesAFunctionIntoCommonUse() throws Exception {
        openTab(7);
        TextView setting = main.findViewById(R.id.menu_setting);
        // Tapping the setting item toggles edit mode; its label reads 确定 while editing and 设置
        // again afterwards.
        setting.performClick();
        assertEquals("确定", setting.getText().toString());
        StandIn.waitFor("layout", 2000, () -> !grid.isLayoutRequested());
        // In edit mode, position 5 is 通知公告 (f3), and its iv_delete_function icon is the button
        // that moves it into common use.
        View add = grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_delete_function);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Idling the main looper lets the move finish before the grid is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIn.waitFor("common title", 2000, () -> rows().startsWith("[常用功能] 通知公告 -"));
        // The move is recorded in two places. One is the f3 id in the function_common string set
        // of the function_pref preferences. The other is the hide flag on the stored function,
        // keyed by instance, plugin and function id.
        assertTrue(main.getSharedPreferences("function_pref", Context.MODE_PRIVATE)
                .getStringSet("function_common", null).contains("f3"));
        assertTrue(GXClient.getInstance().getGxService().getEntityService()
                .get(GXImFunction.class, new GXImFunctionId("inst-o1", "p1", "f3")).getHide());

        // 确定：重新拉取功能，常用的仍排在最前
        setting.performClick();
        assertEquals("设置", setting.getText().toString());
        // After confirming, the grid is rebuilt from a fresh fetch. f3 stays under [常用功能] at the
        // top, and [信息中心] is left with no item, nine rows in all.
        StandIn.waitFor("refreshed grid", 10000, () -> rows().equals(
                "[常用功能] 通知公告 - [日常办公] 请假申请 我的审批 - [信息中心] -"));
    }

    @Test
    public void orgSwitchLoadsTheOtherOrgsFunctions() throws Exception {
        Data data = StandIn.servers().getData();
        // The server threads share this data, so it is changed under its lock. The change happens
        // before openTab logs in, so login already sees u1 as a member of o2.
        synchronized (data) {
            Data.Org o2 = new Data.Org();
            o2.id = "o2";
            o2.fullName = "第二公司";
            o2.shortName = "第二";
            o2.instance = "inst-o2";
            // Reusing p1 means o2's function 报销 points at the same plugin, installed a second time
            // under inst-o2/o2.
            o2.plugins.add(data.plugin("p1"));
            o2.functions.add(function("f21", "p1", "报销", "m21", "财务", "index.html#expense"));
            data.orgs.add(o2);
            data.user("u1").orgs.add("o2");
        }
        openTab(7);
        main.findViewById(R.id.ll_switch_function).performClick();
        RecyclerView orgs = main.findViewById(R.id.rv_instance);
        StandIn.waitFor("org list", 2000, () -> orgs.getAdapter().getItemCount() == 2 && !orgs.isLayoutRequested());
        // Position 1 of the two-row org list is o2, the org added last.
        orgs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // o2 has one function, so its grid has three rows: header [财务], 报销 and a separator.
        StandIn.waitFor("o2 grid", 10000, () -> grid.getAdapter().getItemCount() == 3);
        StandIn.waitFor("plugin p1 of o2", 10000, () -> {
            GXPlugins p = GXClient.getInstance().getPluginsManager().getGXPlugin("p1", "inst-o2", "o2");
            // A cell shows 下载中 while its plugin downloads, so that text must be gone too before
            // the rows are compared.
            return p != null && !p.isDownloading() && !rows().contains("下载中");
        });
        assertEquals("[财务] 报销 -", rows());
        // Switching also moves the user's current org and instance, not only the grid.
        assertEquals("o2", GXClient.getInstance().getUserInfoManager().getCurOrgId());
        assertEquals("inst-o2", GXClient.getInstance().getUserInfoManager().getCurInstanceId());
    }

    @Test
    public void functionsChangedBringsANativeFunctionWhoseSettingsSave() throws Exception {
        openTab(7);
        Data data = StandIn.servers().getData();
        synchronized (data) {
            // With original set and an empty plugin id, tapping this function starts
            // FunctionSetActivity instead of a web page, as checked below.
            Data.Function f = function("function_set", "", "功能设置", "m3", "设置", "");
            f.original = true;
            data.org("o1").functions.add(f);
        }
        // changeFunctions makes the server notify the app, which refetches on its own; no new
        // login or tab reopen is needed.
        StandIn.servers().getImServer().changeFunctions("o1");
        // Ten rows: the seven from before plus the new header [设置], its item 功能设置 and a separator
        // at positions 7, 8 and 9. That is why tap(8) below hits the new function.
        StandIn.waitFor("native function", 10000, () -> grid.getAdapter().getItemCount() == 10);
        assertTrue(rows().endsWith("[设置] 功能设置 -"));

        tap(8);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FunctionSetActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the next activity by itself, so the captured intent is used
        // to build it.
        FunctionSetActivity set = Robolectric.buildActivity(FunctionSetActivity.class, next).setup().get();
        ListView list = set.findViewById(R.id.listView);
        StandIn.waitFor("settings list", 5000, () -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("功能设置", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.title).performClick();
        // Tapping the title toggles the row's check box; the child is looked up again because the
        // list may rebind it.
        StandIn.waitFor("checked", 2000, () -> ((CheckBox) list.getChildAt(0).findViewById(R.id.box)).isChecked());
        set.findViewById(R.id.exsys_topview_btnOk).performClick();
        assertTrue(set.isFinishing());
        // OK finishes the screen and stores the hide flag on the function keyed with an empty
        // plugin id, matching how the function was defined.
        assertTrue(GXClient.getInstance().getGxService().getEntityService()
                .get(GXImFunction.class, new GXImFunctionId("inst-o1", "", "function_set")).getHide());
    }

    @Test
    public void pluginUpdateDownloadsTheNewVersionAndAVersionNoticeOnlyRecordsIt() throws Exception {
        openTab(7);
        Data data = StandIn.servers().getData();
        synchronized (data) {
            // The new file content is set before the update notice, so the download picks up the
            // changed page.
            data.plugin("p1").files.put("index.html", "<html><body>办公助手 2</body></html>");
        }
        // The last argument true leads to a download. The second notice passes false and, as
        // awaited below, only changes the recorded version, with nothing downloading.
        StandIn.servers().getImServer().updatePlugin("o1", "p1", "1.0.1", true);
        StandIn.waitFor("new files", 10000, () -> {
            try {
                // Read errors while the files are being replaced count as not ready yet, so the
                // wait keeps polling.
                return pluginInstalled() && new String(Files.readAllBytes(pluginFile().toPath()), StandardCharsets.UTF_8).contains("办公助手 2");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1.0.1", GXClient.getInstance().getPluginsManager().getGXPlugin("p1", "inst-o1", "o1").getCurVersion());

        StandIn.servers().getImServer().updatePlugin("o1", "p1", "1.0.2", false);
        StandIn.waitFor("version 1.0.2", 10000, () -> "1.0.2".equals(
                GXClient.getInstance().getPluginsManager().getGXPlugin("p1", "inst-o1", "o1").getCurVersion()));
        assertFalse(GXClient.getInstance().getPluginsManager().getGXPlugin("p1", "inst-o1", "o1").isDownloading());
    }

    /**
     * Builds a server function with an empty icon and empty JSON launch options; menuId and
     * menuName decide the header it is grouped under.
     */
    private static Data.Function function(String id, String pluginId, String name, String menuId, String menuName, String url) {
        Data.Function f = new Data.Function();
        f.id = id;
        f.pluginId = pluginId;
        f.name = name;
        f.icon = "";
        f.launchOptions = "{}";
        f.menuId = menuId;
        f.menuName = menuName;
        f.url = url;
        return f;
    }
}
