/*
 * Drives a logged-in user's plug-in page through its script bridge, the way the page's own script
 * would, and checks what the app does in return. Each test opens the page through openFunction,
 * which first logs in and waits for the org's functions and the plugin's files. It then calls
 * bridge methods directly and idles the main looper so posted UI work runs. It reads answers back
 * from the JavaScript URLs the app loads into the WebView and from popCallbackResultValue. Native
 * screens the page starts are built from the captured intents, and returnResult hands their
 * results back to the opener, so each round trip runs start, screen, result and callback in that
 * order.
 */
package com.eltetec.android.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.NotificationWebActivity;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.h5.view.WebAppFragment;
import com.eltetec.android.h5.view.camera.opencamera.CameraMainActivity;
import com.eltetec.android.h5.view.filelist.FileInfo;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.location.LocationForWebActivity;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.h5.view.photo.show.ImageShowActivity;
import com.eltetec.android.h5.view.qrcode.CaptureActivity;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.app.DeviceRows;
import com.eltetec.app.Screens;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.app.ui.FragmentWrapperActivity;
import com.eltetec.app.ui.MainWebAppFragment;
import com.eltetec.app.ui.page.GxPageMgr;
import com.eltetec.base.db.entity.GXImContact;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.testing.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A plug-in page of the logged-in user, opened as the function list opens it, calling the app
 * through its bridge as the page's script does (Robolectric runs no JavaScript: the test plays
 * the page and reads what the app loads back into the WebView).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAppBridgeTest {

    /**
     * Robolectric's application for the running test; shadows of it record started activities,
     * popup windows and granted permissions, which the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by loginAndLoadFunctions to the loaded function whose URL is "index.html#leave";
     * openFunction opens it, so it must be non-null before that call.
     */
    private GXFunction leave;

    /**
     * Logs in and loads the org's functions as the function list does; the plugin's zip is then
     * downloaded. Every test but the login plug-in's starts here.
     */
    private void loginAndLoadFunctions() {
        // The login call must return null here; any other return value fails the test before
        // functions are loaded.
        assertNull(StandIn.login("u1"));
        // Written from the refresh callback and read in the waitFor condition, so an atomic flag
        // makes the write visible wherever the condition is checked.
        AtomicBoolean loaded = new AtomicBoolean();
        GXClient.getInstance().getPluginsManager().refreshFunctions("o1", "inst-o1", new InvokeCallback<List<GXPlugins>>() {
            @Override
            public void onSuccess(List<GXPlugins> plugins) {
                loaded.set(true);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed refresh becomes an AssertionError, so a broken function list stops the
                // test instead of leaving the wait to time out.
                throw new AssertionError(throwable);
            }
        });
        // Waits up to 20000 ms until four things hold together: the refresh answered, the plugin's
        // index.html is on disk under o1/p1, no plugin is still downloading, and the leave
        // function is found.
        StandIn.waitFor("functions and plugin p1", 20000, () -> {
            // The callback flag and the unpacked entry page are checked before any scan, so the
            // two loops below run only once both exist.
            if (!loaded.get() || !new File(pluginsRoot(), "o1/p1/index.html").exists()) {
                return false;
            }
            // A plugin still downloading may have an incomplete folder, so one such plugin makes
            // the whole condition false.
            for (GXPlugins p : GXClient.getInstance().getPluginsManager().findAllPlugins()) {
                if (p.isDownloading()) {
                    return false;
                }
            }
            for (GXFunction f : GXClient.getInstance().getPluginsManager().findAllFuntions()) {
                // Scans every function on each poll; if several have this URL, the last one found
                // is kept.
                if ("index.html#leave".equals(f.getUrl())) {
                    leave = f;
                }
            }
            return leave != null;
        });
    }

    /**
     * The opened page gets the user's, org's and plugin's environment, and its WebView client
     * serves the app:, im: and local: schemes and hands tel: links to the dialer.
     */
    @Test
    public void pageOpensWithTheUsersEnvAndItsUrlsAreServed() throws Exception {
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        // The function's relative URL is resolved against the plugin's folder: pluginsRoot +
        // "/o1/p1/" + "index.html#leave", loaded as a file URL.
        assertEquals("file://" + pluginsRoot() + "/o1/p1/index.html#leave", web.getLastLoadedUrl());
        // The splash is hidden once the page-load callbacks run, which openFunction triggers
        // before the activity resumes.
        assertEquals(View.GONE, page.findViewById(R.id.splash).getVisibility());

        JsBridge b = bridge(page);
        JSONObject env = new JSONObject(b.getEnv());
        assertEquals("u1", env.getString("userId"));
        assertEquals("张伟", env.getString("userName"));
        assertEquals("o1", env.getString("orgId"));
        assertEquals("示例科技有限公司", env.getString("orgName"));
        assertEquals("inst-o1", env.getString("instance"));
        assertEquals("p1", env.getString("pluginId"));
        assertEquals("13800000001", env.getString("userMobile"));
        // The function was opened without arguments, and the bridge answers with an empty JSON
        // object rather than null.
        assertEquals("{}", b.getArguments());

        // app:/// serves the plugin's files, nothing outside the plugins
        assertTrue(read(intercept(page, "app:///p1/index.html")).contains("办公助手"));
        // A path that climbs out of the plugins folder still gets a response object, but one with
        // no data stream.
        assertNull(intercept(page, "app:///../../shared_prefs/x.xml").getData());
        // im:/// downloads from the IM file server
        UUID fileId = UUID.randomUUID();
        StandIn.servers().getImServer().putFile(fileId, "note.txt", "text/plain", "会议纪要".getBytes(StandardCharsets.UTF_8));
        assertEquals("会议纪要", read(intercept(page, "im:///" + fileId)));
        // local://circle-contact-icon/<user> is a PNG
        byte[] icon = bytes(intercept(page, "local://circle-contact-icon/u2"));
        // A PNG stream starts with one non-ASCII byte followed by the letters P, N and G, so bytes
        // 1 to 3 decoded as ISO-8859-1 must read "PNG".
        assertEquals("PNG", new String(icon, 1, 3, StandardCharsets.ISO_8859_1));
        // tel: links dial
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "tel:13800000002"));
        assertEquals("tel:13800000002", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Title, second title, actions, search, toasts, clipboard, history, tabs and tab messaging,
     * each set by the page through the bridge and checked on screen or in loaded URLs.
     */
    @Test
    public void uiCommandsDriveTitleActionsSearchHistoryTabsAndToasts() throws Exception {
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        b.setTitle("请假申请");
        b.setSecondTitle("张伟");
        b.setTopRightActionMenu("{\"id\":\"save\",\"text\":\"保存\"}");
        // The bridge posts its view changes to the main looper, so nothing shows on screen until
        // the looper is idled.
        idle();
        assertEquals("请假申请", text(page, R.id.exsys_topview_title));
        assertEquals("张伟", text(page, R.id.exsys_topview_second_title));
        assertEquals("保存", text(page, R.id.exsys_topview_btnOk));
        page.findViewById(R.id.exsys_topview_btnOk).performClick();
        // A single action is shown as the OK button, and clicking it loads a script that passes
        // the action's id, here "save", back to the page.
        assertEquals("javascript:EltetecApi.doAction('save');", web.getLastLoadedUrl());

        // With two actions the single button is hidden and a menu button opens a popup whose item
        // views are tagged with the action ids.
        b.setTopRightActionMenu("[{\"id\":\"recall\",\"text\":\"撤回\"},{\"id\":\"del\",\"text\":\"删除\"}]");
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.exsys_topview_btnOk).getVisibility());
        page.findViewById(R.id.exsys_topview_menu).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewWithTag("del").performClick();
        assertEquals("javascript:EltetecApi.doAction('del');", web.getLastLoadedUrl());

        // Search starts with empty text; the placeholder and callback id "s1" come from the same
        // JSON argument.
        b.enableSearch("{\"searchText\":\"\",\"placeHolderText\":\"搜索姓名\",\"callbackId\":\"s1\"}");
        b.setSearchText("李娜");
        idle();
        assertEquals("李娜", b.getSearchText());
        EditText search = page.findViewById(R.id.exsys_search_box_input);
        // The keyboard's search action sends the box's current text to the page under "s1", so the
        // value read back equals what setSearchText put in.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("李娜", callback(b, web, "s1"));

        b.showMessage("已保存");
        idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        b.copyText("13800000002");
        idle();
        assertEquals("13800000002", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // history: back goes back inside the page while it has history
        b.addHistory();
        b.back();
        idle();
        assertEquals("javascript:EltetecApi.History._back();", web.getLastLoadedUrl());
        b.historyPop();

        b.setTabs("[{\"id\":\"todo\",\"title\":\"待办\",\"url\":\"index.html#todo\"},"
                + "{\"id\":\"done\",\"title\":\"已办\",\"url\":\"index.html#done\"}]");
        idle();
        TabViewPager tabs = page.findViewById(R.id.id_tabview);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // With no explicit choice, the first tab in the array is the selected one.
        assertEquals("todo", b.getSelectedTab());
        WebAppFragment done = tabs.getTabFragment(1);
        ShadowWebView doneWeb = shadowOf((WebView) done.getWebView());
        // Each tab hosts its own WebView; like the main page it does not grant universal access
        // from file URLs, and it loads its own URL under the same plugin folder.
        assertFalse(((WebView) done.getWebView()).getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals("file://" + pluginsRoot() + "/o1/p1/index.html#done", doneWeb.getLastLoadedUrl());
        // Every tab WebView gets its own bridge object under the same interface name, so search
        // state is kept per tab.
        JsBridge doneBridge = (JsBridge) doneWeb.getJavascriptInterface("EltetecJSBridge");
        doneBridge.enableSearch("{\"placeHolderText\":\"搜索\",\"callbackId\":\"s2\"}");
        doneBridge.setSearchText("王芳");
        idle();
        assertEquals("王芳", doneBridge.getSearchText());
        doneBridge.emitMsg("已办 3");
        idle();
        // emitMsg from a tab reaches the hosting page through loadUrl, with the text JSON-quoted
        // inside the script.
        assertEquals("javascript:EltetecApi.onMsg(\"已办 3\");", web.getLastLoadedUrl());
        b.broadcastMsg("刷新");
        idle();
        // broadcastMsg goes the other way and reaches tab pages through evaluateJavascript rather
        // than loadUrl, so it is checked with getLastEvaluatedJavascript.
        assertEquals("EltetecApi.onMsg(\"刷新\");", doneWeb.getLastEvaluatedJavascript());
        b.setTabHidden("done", true);
        idle();
        // Hiding "done" takes it out of the count, from two tabs to one; addTab below reads the
        // tab label from "name", not "title".
        assertEquals(1, tabs.getTabCount());
        b.addTab("{\"id\":\"notice\",\"name\":\"公告\",\"url\":\"index.html#notice\"}");
        idle();
        assertEquals(2, tabs.getTabCount());
        // hiding a tab before the selected last one keeps that page selected; shown, it is back
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        b.setTabHidden("todo", true);
        idle();
        assertEquals("notice", b.getSelectedTab());
        b.setTabHidden("todo", false);
        idle();
        assertEquals("notice", b.getSelectedTab());
        assertTrue(tabs.getTabFragment(0).isAdded());

        // with tabs the selected tab's history counts; without any, back closes the window
        b.back();
        idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Date picker, flat and tree drop-down lists, menu grid and call dialog, each answering the
     * page with what the user picked.
     */
    @Test
    public void dialogsAnswerWithTheChosenItem() throws Exception {
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        // Submitting the picker unchanged answers "d1" with the given date and time in the same
        // format.
        b.showDateTimePicker("{\"type\":\"date_time\",\"date\":\"2024-03-05 08:30:00\",\"callbackId\":\"d1\"}");
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("2024-03-05 08:30:00", callback(b, web, "d1"));

        b.showDropDownList("{\"callbackId\":\"l1\",\"title\":\"请假类型\",\"items\":[{\"id\":\"1\",\"value\":\"事假\"},"
                + "{\"id\":\"2\",\"value\":\"病假\",\"selectable\":false},{\"id\":\"3\",\"value\":\"年假\"}]}");
        idle();
        Dialog list = ShadowDialog.getLatestDialog();
        // Row 1 is marked selectable false, so clicking it leaves the dialog open with no answer;
        // row 2 picks "3" and closes the dialog.
        clickRow(list.findViewById(R.id.listView), 1);
        assertTrue(list.isShowing());
        clickRow(list.findViewById(R.id.listView), 2);
        assertFalse(list.isShowing());
        JSONObject chosen = new JSONObject(callback(b, web, "l1"));
        assertEquals("3", chosen.getString("id"));
        assertEquals("年假", chosen.getString("value"));

        b.showTreeDropDownList("{\"callbackId\":\"t1\",\"items\":[{\"id\":\"d1\",\"value\":\"研发部\",\"selectable\":false,"
                + "\"children\":[{\"id\":\"u2\",\"value\":\"李娜\"},{\"id\":\"u1\",\"value\":\"张伟\"}]},{\"id\":\"d2\",\"value\":\"行政部\"}]}");
        idle();
        Dialog tree = ShadowDialog.getLatestDialog();
        ListView treeList = tree.findViewById(R.id.listView);
        // The parent row is not selectable; after it is clicked, the radio button of the row now
        // at position 0 answers with the first child's id and value and closes the dialog.
        clickRow(treeList, 0);
        treeList.getAdapter().getView(0, null, treeList).findViewById(R.id.radioButton).performClick();
        chosen = new JSONObject(callback(b, web, "t1"));
        assertEquals("u2", chosen.getString("id"));
        assertEquals("李娜", chosen.getString("value"));
        assertFalse(tree.isShowing());

        b.openMenuDialog("[{\"text\":\"转发\",\"callbackId\":\"m1\"},{\"text\":\"收藏\",\"callbackId\":\"m2\"}]");
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView g = menu.findViewById(R.id.send_gridView);
        // Each menu item carries its own callback id, so picking the second item loads the
        // callback script for "m2" rather than a shared id.
        g.getAdapter().getView(1, null, g).findViewById(R.id.root_view).performClick();
        idle();
        assertEquals("javascript:EltetecApi.callback('m2');", web.getLastLoadedUrl());

        // telCall asks first; only the dialog's confirm button starts the dialer, and with
        // ACTION_DIAL, so the number is shown and not called.
        b.telCall("13800000003");
        idle();
        Dialog call = ShadowDialog.getLatestDialog();
        call.findViewById(R.id.dialog_sure).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
    }

    /**
     * Screens the page starts for a result (a second page, camera, QR scan, album and file list)
     * and the JSON that reaches the page once each closes.
     */
    @Test
    public void nativeScreensReturnTheirResultsToThePage() throws Exception {
        // The camera and album paths need mounted storage and the camera permission; the provider
        // registered under the media authority supplies the album's rows later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DeviceRows media = Robolectric.setupContentProvider(DeviceRows.class, MediaStore.AUTHORITY);
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        // openWindow: a second page of the plugin with its own options; its result comes back
        b.openWindow("{\"url\":\"index.html#detail\",\"callbackId\":\"w1\",\"title\":\"请假详情\",\"arguments\":{\"id\":\"flow1\"}}");
        idle();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        WebAppActivity detail = Robolectric.buildActivity(WebAppActivity.class, started.intent).setup().get();
        assertEquals("file://" + pluginsRoot() + "/o1/p1/index.html#detail", shadowOf((WebView) detail.getWebView()).getLastLoadedUrl());
        assertEquals("请假详情", text(detail, R.id.exsys_topview_title));
        assertEquals("{\"args\":{\"id\":\"flow1\"}}", bridge(detail).getArguments());
        bridge(detail).closeWindowWithResult("{\"agree\":true}");
        idle();
        // The detail page closed with a result, so the opener's callback reports success true and
        // carries the detail's JSON under "data".
        returnResult(page, started, detail);
        JSONObject opened = new JSONObject(callback(b, web, "w1"));
        assertTrue(opened.getBoolean("success"));
        assertTrue(opened.getJSONObject("data").getBoolean("agree"));

        // openWindow without a url: the page closes at once, and the opener hears success false
        b.openWindow("{\"url\":\"\",\"callbackId\":\"w0\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        WebAppActivity empty = Robolectric.buildActivity(WebAppActivity.class, started.intent).create().get();
        assertEquals("页面参数错误！", ShadowToast.getTextOfLatestToast());
        returnResult(page, started, empty);
        assertFalse(new JSONObject(callback(b, web, "w0")).getBoolean("success"));

        // takePicture: the camera screen writes the photo under the asked name
        b.takePicture("{\"fileName\":\"leave.jpg\",\"callbackId\":\"c1\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(CameraMainActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.camera_take).performClick();
        returnResult(page, started, camera);
        JSONObject photo = new JSONObject(callback(b, web, "c1"));
        assertEquals(1, photo.getInt("state"));
        assertEquals("leave.jpg", photo.getJSONObject("result").getString("fileName"));
        assertTrue(new File(photo.getJSONObject("result").getString("fullPath")).isFile());

        // generateCode makes a QR image the page shows via local://qr-code; scanQrCode reads it back
        b.generateCode("{\"callbackId\":\"g1\",\"description\":\"https://example.com/flow/flow1\"}");
        idle();
        JSONObject code = new JSONObject(callback(b, web, "g1"));
        assertEquals(0, code.getInt("state"));
        String qr = GXClient.getInstance().getFileService().createExtPhotoFile(code.getString("fileName")).getAbsolutePath();
        byte[] jpeg = bytes(intercept(page, "local://qr-code/" + code.getString("fileName")));
        assertEquals(new File(qr).length(), jpeg.length);
        b.scanQrCode("{\"callbackId\":\"q1\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The capture screen reads a code from a picked image: the pick goes through the album
        // screen, and its result lists paths under "img_select".
        capture.findViewById(R.id.capture_pick_image).performClick();
        IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(qr));
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_select", picked));
        returnResult(page, started, capture);
        JSONObject scanned = new JSONObject(callback(b, web, "q1"));
        assertEquals(0, scanned.getInt("state"));
        // The scan answers with state 0 and the text that generateCode encoded into the picked
        // image.
        assertEquals("https://example.com/flow/flow1", scanned.getString("description"));

        // selectPhoto: the album lists the device's images; the ticked one comes back
        media.columns = new String[]{"_id", "_data", "bucket_id"};
        media.rows.add(new Object[]{1, qr, "ext"});
        b.selectPhoto("{\"callbackId\":\"p1\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        Activity album = Robolectric.buildActivity(PhotoSelectActivity.class, started.intent).setup().get();
        GridView grid = album.findViewById(R.id.id_gridView);
        // The album fills its adapter off the main thread, so the test waits for the single item,
        // then idles so the grid has its child views.
        StandIn.waitFor("album", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        idle();
        // Ticking the image and pressing OK returns the selection; the answer has state 1 and a
        // result array of objects with fullPath.
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        album.findViewById(R.id.exsys_topview_btnOk).performClick();
        returnResult(page, started, album);
        JSONObject photos = new JSONObject(callback(b, web, "p1"));
        assertEquals(1, photos.getInt("state"));
        assertEquals(qr, photos.getJSONArray("result").getJSONObject(0).getString("fullPath"));

        // selectFile: the file list of the storage card; the chosen file comes back
        File card = new File((String) ReflectionHelpers.getStaticField(FileListActivity.class, "ROOT_PATH"));
        card.mkdirs();
        File form = new File(card, "请假单.txt");
        Files.write(form.toPath(), "事假两天".getBytes(StandardCharsets.UTF_8));
        b.selectFile("{\"callbackId\":\"f1\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        Activity files = Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
        ListView list = files.findViewById(R.id.list_file);
        // The list loads asynchronously, so the test waits until the written file appears and
        // clicks it at whatever row it landed on.
        StandIn.waitFor("file list", 10000, () -> indexOf(list, form) >= 0);
        clickRow(list, indexOf(list, form));
        files.findViewById(R.id.tv_confirm).performClick();
        returnResult(page, started, files);
        JSONObject file = new JSONObject(callback(b, web, "f1"));
        assertEquals(1, file.getInt("state"));
        assertEquals(form.getAbsolutePath(), file.getJSONObject("result").getString("fullPath"));
        // The chosen file comes back with state 1, its absolute path and its size in bytes.
        assertEquals(form.length(), file.getJSONObject("result").getLong("fileSize"));
    }

    /**
     * Location fixes with and without the map screen, and images from local files and the IM file
     * server shown in the viewer.
     */
    @Test
    public void locationAndImagesReachThePage() throws Exception {
        // Location needs both permissions and an enabled GPS provider; without them no fix could
        // reach the page.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        // without the map: the first fix
        b.getLocation("{\"callbackId\":\"loc1\"}");
        idle();
        // The fix arrives after the request is posted; its coordinates come back in "msg" with
        // state 0, compared to a 1e-9 tolerance.
        Screens.gpsFix(39.9087, 116.3975);
        JSONObject here = new JSONObject(callback(b, web, "loc1"));
        assertEquals(0, here.getInt("state"));
        assertEquals(39.9087, here.getJSONObject("msg").getDouble("lat"), 1e-9);
        assertEquals(116.3975, here.getJSONObject("msg").getDouble("lng"), 1e-9);

        // two requests before the next fix: each is answered under its own callback id
        b.getLocation("{\"callbackId\":\"locA\"}");
        b.getLocation("{\"callbackId\":\"locB\"}");
        idle();
        Screens.gpsFix(39.9088, 116.3976);
        // The last loaded URL must be the callback script for one of the two ids; the pops below
        // then show both answers were stored.
        StandIn.waitFor("answers", 10000, () -> String.valueOf(web.getLastLoadedUrl()).matches(".*'loc[AB]'\\);"));
        idle();
        assertNotNull(b.popCallbackResultValue("locA"));
        assertNotNull(b.popCallbackResultValue("locB"));

        // with the map screen, which returns the fix it shows
        b.getLocation("{\"callbackId\":\"loc2\",\"needMap\":true}");
        idle();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity map = Robolectric.buildActivity(LocationForWebActivity.class, started.intent).setup().get();
        Screens.gpsFix(31.2304, 121.4737);
        StandIn.waitFor("map fix", 10000, map::isFinishing);
        returnResult(page, started, map);
        JSONObject there = new JSONObject(callback(b, web, "loc2"));
        assertEquals(0, there.getInt("state"));
        assertEquals(31.2304, there.getJSONObject("msg").getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals(121.4737, there.getJSONObject("msg").getJSONObject("selectedPoi").getDouble("lng"), 1e-9);

        // showImage: local files; showImPhoto: files of the IM file server, fetched by the viewer
        File photo = GXClient.getInstance().getFileService().createExtPhotoFile("leave.png");
        // A 60 by 40 PNG written to the photo folder gives the viewer a real local image.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffcc3333);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        b.showImage("{\"files\":[\"" + photo.getAbsolutePath() + "\"],\"index\":0}");
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(Collections.singletonList(photo.getAbsolutePath()), shown.getStringArrayListExtra("image_urls"));
        Activity viewer = Robolectric.buildActivity(ImageShowActivity.class, shown).setup().get();
        // The indicator shows the one-based index over the file count, so index 0 of one file
        // reads "1/1".
        assertEquals("1/1", text(viewer, R.id.indicator));

        UUID fileId = UUID.randomUUID();
        StandIn.servers().getImServer().putFile(fileId, "leave.png", "image/png", Files.readAllBytes(photo.toPath()));
        // Each IM photo names a server file id; the viewer fetches it itself and shows the entry's
        // description text.
        b.showImPhoto("{\"files\":[{\"fileId\":\"" + fileId + "\",\"fileName\":\"leave.png\",\"fileDesc\":\"请假条\"}],\"index\":0}");
        idle();
        shown = shadowOf(app).getNextStartedActivity();
        viewer = Robolectric.buildActivity(ImageShowActivity.class, shown).setup().get();
        View loading = viewer.findViewById(R.id.loading);
        // The loading view is hidden only after the download, so waiting on it waits for the fetch
        // from the IM server.
        StandIn.waitFor("IM photo", 20000, () -> loading.getVisibility() == View.GONE);
        assertEquals("请假条", text(viewer, R.id.expand_text_view));
    }

    /**
     * Results reach the bridge that asked for them, whether it belongs to a tab page or to a
     * plug-in page hosted as a main-screen tab.
     */
    @Test
    public void resultsReachTabPagesAndMainScreenPages() throws Exception {
        WebAppActivity page = openFunction();
        bridge(page).setTabs("[{\"id\":\"todo\",\"title\":\"待办\",\"url\":\"index.html#todo\"},"
                + "{\"id\":\"done\",\"title\":\"已办\",\"url\":\"index.html#done\"}]");
        idle();
        TabViewPager tabs = page.findViewById(R.id.id_tabview);
        ShadowWebView tabWeb = shadowOf((WebView) tabs.getTabFragment(1).getWebView());
        JsBridge tab = (JsBridge) tabWeb.getJavascriptInterface("EltetecJSBridge");
        // The tab's request is started from the hosting activity, and the activity's result must
        // be routed back to the tab's bridge, not the page's.
        tab.scanQrCode("{\"callbackId\":\"tq\"}");
        idle();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "已办 3"));
        assertEquals("已办 3", new JSONObject(callback(tab, tabWeb, "tq")).getString("description"));

        // a plug-in page as a main-screen tab, hosted as the page manager hosts its tabs
        new GxPageMgr(app);
        AppUIItem item = new AppUIItem();
        item.setType("plugin");
        // The page value is the plugin id, a colon, then the URL inside the plugin, resolved below
        // to pluginsRoot + "/o1/p1/index.html#leave".
        item.setPage("p1:index.html#leave");
        FragmentWrapperActivity.open(app, item);
        FragmentWrapperActivity host = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The fragment is found in the wrapper's main container; it has its own WebView and
        // bridge, with the same user environment.
        MainWebAppFragment main = (MainWebAppFragment) host.getSupportFragmentManager().findFragmentById(com.eltetec.app.R.id.main_container);
        ShadowWebView mainWeb = shadowOf((WebView) main.getWebView());
        assertFalse(((WebView) main.getWebView()).getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals("file://" + pluginsRoot() + "/o1/p1/index.html#leave", mainWeb.getLastLoadedUrl());
        JsBridge m = (JsBridge) mainWeb.getJavascriptInterface("EltetecJSBridge");
        assertEquals("u1", new JSONObject(m.getEnv()).getString("userId"));

        m.openWindow("{\"url\":\"index.html#detail\",\"callbackId\":\"mw\"}");
        idle();
        // Screens opened from this fragment are started by the wrapper activity, so the result is
        // received by that host, not by the application.
        started = shadowOf(host).getNextStartedActivityForResult();
        WebAppActivity detail = Robolectric.buildActivity(WebAppActivity.class, started.intent).setup().get();
        // Closing without a result makes the opener hear success false.
        bridge(detail).closeWindow(null);
        idle();
        returnResult(host, started, detail);
        assertFalse(new JSONObject(callback(m, mainWeb, "mw")).getBoolean("success"));

        m.selectPhoto("{\"callbackId\":\"mp\"}");
        idle();
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled album gives state -1.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, new JSONObject(callback(m, mainWeb, "mp")).getInt("state"));
    }

    /**
     * Remote calls and paging, local contacts, the page's own table rows, file upload and save,
     * trace sessions, kept requests, phone contacts and app info.
     */
    @Test
    public void serverAndDataCommandsAnswerFromTheServerAndTheStore() throws Exception {
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        // remote calls go to the org's flow component; the server's answer reaches the page
        b.invokeRemoteInterface("{\"beanName\":\"leave\",\"methodName\":\"approve\",\"args\":{\"id\":\"flow1\",\"agree\":true},\"callbackId\":\"r1\"}");
        JSONObject approved = new JSONObject(callback(b, web, "r1"));
        assertEquals(0, approved.getInt("state"));
        assertEquals("张伟的请假申请", approved.getJSONObject("msg").getString("subject"));
        assertTrue(StandIn.servers().getData().flow("flow1").closed);
        b.invokeRemoteInterface("{\"beanName\":\"leave\",\"methodName\":\"approve\",\"args\":{\"id\":\"flow1\"},\"callbackId\":\"r2\"}");
        JSONObject again = new JSONObject(callback(b, web, "r2"));
        assertEquals(1, again.getInt("state"));
        assertEquals("流程已结束", again.getString("errors"));
        // paging arguments reach the server as start/limit
        b.invokeRemoteInterface("{\"beanName\":\"notice\",\"methodName\":\"list\",\"args\":{\"_start\":10,\"_limit\":5},\"callbackId\":\"r3\"}");
        JSONObject paged = new JSONObject(callback(b, web, "r3")).getJSONObject("msg");
        assertEquals(10, paged.getInt("start"));
        assertEquals(5, paged.getInt("limit"));

        // local data source: the user's contacts
        StandIn.waitFor("contacts", 10000, () -> contacts().size() == 2);
        b.getContacts("{\"command\":\"contactDs\",\"args\":{\"_start\":0,\"_limit\":10},\"callbackId\":\"c1\"}");
        JSONObject listed = new JSONObject(callback(b, web, "c1"));
        assertEquals(0, listed.getInt("state"));
        JSONObject lina = listed.getJSONArray("msg").getJSONObject(0);
        assertEquals("李娜", lina.getString("name"));
        assertEquals("13800000002", lina.getString("mobile"));
        assertEquals("研发部", lina.getString("departmentName"));
        assertEquals("王芳", listed.getJSONArray("msg").getJSONObject(1).getString("name"));

        // the page's own rows, kept per user
        String table = "\"tableName\":\"GX_HANDLED_NOTIFICATION\"";
        String query = "{" + table + ",\"columns\":[\"ORG_ID\",\"NOTIFICATION_ID\"],\"whereClause\":\"NOTIFICATION_ID = 'n1'\"}";
        assertTrue(new JSONObject(b.dbPersist("{" + table + ",\"values\":{\"ORG_ID\":\"o1\",\"NOTIFICATION_ID\":\"n1\"}}")).getBoolean("success"));
        JSONArray rows = new JSONObject(b.dbQuery(query)).getJSONArray("messages");
        assertEquals(1, rows.length());
        assertEquals("o1", rows.getJSONObject(0).getString("ORG_ID"));
        assertTrue(new JSONObject(b.dbUpdate("{" + table + ",\"values\":{\"ORG_ID\":\"o2\"},\"whereClause\":\"NOTIFICATION_ID = 'n1'\"}")).getBoolean("success"));
        // After the update the same query finds the row with ORG_ID "o2"; after the delete it
        // finds no rows.
        assertEquals("o2", new JSONObject(b.dbQuery(query)).getJSONArray("messages").getJSONObject(0).getString("ORG_ID"));
        assertTrue(new JSONObject(b.dbDelete("{" + table + ",\"whereClause\":\"NOTIFICATION_ID = 'n1'\"}")).getBoolean("success"));
        assertEquals(0, new JSONObject(b.dbQuery(query)).getJSONArray("messages").length());

        // sendFile: a big photo goes up compressed, the page hears of the transfer
        File photo = GXClient.getInstance().getFileService().createExtPhotoFile("big.png");
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(photo.length() > 100000);
        b.enableFileTransferListener("ft");
        JSONObject sent = new JSONObject(b.sendFile("{\"filePath\":\"" + photo.getAbsolutePath() + "\",\"bid\":\"flow1\",\"dealType\":0}"));
        UUID sentId = UUID.fromString(sent.getString("fileId"));
        // A one-element array lets the lambda keep the last event seen; a null pop keeps the
        // previous value until one contains "complete".
        String[] event = {""};
        StandIn.waitFor("upload complete", 20000, () -> {
            String v = b.popCallbackResultValue("ft");
            event[0] = v == null ? event[0] : v;
            return event[0].contains("complete");
        });
        // The completion event carries the same file id that sendFile returned at once, before the
        // upload finished.
        assertEquals(sentId.toString(), new JSONObject(event[0]).getString("id"));
        byte[] uploaded = StandIn.servers().getImServer().getFile(sentId);
        assertTrue(uploaded.length < photo.length());
        // The stored bytes are smaller than the PNG and start with 0xFF 0xD8, the JPEG start
        // marker, so the photo was re-encoded as JPEG before upload.
        assertEquals(0xff, uploaded[0] & 0xff);
        assertEquals(0xd8, uploaded[1] & 0xff);
        b.disableFileTransferListener();

        // saveFile: a server file lands in the app's file folder
        UUID minutes = UUID.randomUUID();
        StandIn.servers().getImServer().putFile(minutes, "minutes.txt", "text/plain", "会议纪要".getBytes(StandardCharsets.UTF_8));
        // saveFile reports success as state 1 and writes the server file under the name the page
        // asked for.
        b.saveFile("{\"fileId\":\"" + minutes + "\",\"fileName\":\"纪要.txt\",\"callbackId\":\"sv\"}");
        JSONObject saved = new JSONObject(callback(b, web, "sv"));
        assertEquals(1, saved.getInt("state"));
        File target = new File(saved.getJSONObject("result").getString("filePath"));
        assertEquals("纪要.txt", target.getName());
        assertEquals("会议纪要", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // trace sessions the page starts and stops
        assertTrue(b.startTrace("{\"orgId\":\"o1\",\"instance\":\"inst-o1\",\"plugInId\":\"p1\",\"className\":\"trace\",\"methodName\":\"upload\",\"intervalTime\":60}"));
        JSONArray sessions = new JSONArray(b.getTraceSessions());
        assertEquals(1, sessions.length());
        assertEquals("p1", sessions.getJSONObject(0).getString("plugInId"));
        b.stopTrace();
        assertEquals("[]", b.getTraceSessions());

        // a request kept until the server took it
        b.sendSyncRequest("{\"beanName\":\"notice\",\"methodName\":\"read\",\"pluginId\":\"p1\",\"orgId\":\"o1\",\"requestParams\":{\"id\":\"n1\"}}");
        StandIn.waitFor("sync request sent", 20000, () -> {
            List<GXSyncRequest> requests = query(GXSyncRequest.class);
            return requests.size() == 1 && requests.get(0).isSuccess();
        });

        JSONObject org = new JSONArray(b.getOrganizations()).getJSONObject(0);
        assertEquals("o1", org.getString("orgId"));
        assertEquals("示例科技有限公司", org.getString("orgName"));
        assertEquals("inst-o1", org.getString("instance"));

        // The phone book provider has two rows; only one entry comes back, whose number is given
        // as 11 digits, with the country prefix, spaces and dashes gone.
        DeviceRows phone = Robolectric.setupContentProvider(DeviceRows.class, ContactsContract.AUTHORITY);
        phone.columns = new String[]{"display_name", "data1", "photo_id", "contact_id"};
        phone.rows.add(new Object[]{"赵敏", "+86 138-0000-0009", 0, 1});
        phone.rows.add(new Object[]{"物业", "021-5555-0000", 0, 2});
        JSONObject book = new JSONObject(b.getPhoneContacts());
        assertTrue(book.getBoolean("success"));
        assertEquals(1, book.getJSONArray("messages").length());
        assertEquals("13800000009", book.getJSONArray("messages").getJSONObject(0).getString("mobile"));

        assertEquals("u1", b.getLastLoginId());
        assertEquals(StandIn.servers().getRegBaseUrl(), b.getRegScheme());
        assertEquals(app.getString(com.eltetec.app.R.string.app_name), new JSONObject(b.getAppInfo()).getString("appName"));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", b.md5Encode("abc"));
    }

    /**
     * A notification message opens its plugin page in a pop-up, and a main-screen link item opens
     * a plain browser page.
     */
    @Test
    public void notificationPopupAndLinkPagesShow() throws Exception {
        loginAndLoadFunctions();
        // a plug-in's notification message pops its page up over everything, with a beep
        Message notice = new Message();
        notice.setFrom(new PeerId("u2", ""));
        notice.setTo(new PeerId("u1", ""));
        notice.setBusinessType(9);
        notice.setArrivedTime(System.currentTimeMillis());
        notice.setMessageBody("请假待审批");
        notice.setStringAttribute(32, "p1");
        notice.setStringAttribute(33, "n1");
        notice.setStringAttribute(34, "index.html#approve");
        notice.setStringAttribute(35, "张伟的请假申请待审批");
        notice.setIntAttribute(36, 1);
        notice.setStringAttribute(37, "{\"id\":\"flow1\"}");
        StandIn.servers().getImServer().sendMessageAs("u2", notice);
        Intent[] started = {null};
        // Other activities may start first, so each poll drains one started intent and keeps only
        // the notification page's.
        StandIn.waitFor("notification page", 10000, () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && NotificationWebActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        ActivityController<NotificationWebActivity> popup = Robolectric.buildActivity(NotificationWebActivity.class, started[0]).setup();
        NotificationWebActivity page = popup.get();
        assertEquals("file://" + pluginsRoot() + "/o1/p1/index.html#approve", shadowOf((WebView) page.getWebView()).getLastLoadedUrl());
        assertEquals("{\"id\":\"flow1\"}", bridge(page).getArguments());
        // The pop-up hides the title bar and keeps the screen on.
        assertEquals(View.GONE, page.findViewById(R.id.fl_top_title).getVisibility());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The sound pool sits in private fields of the page's player, reached by reflection; the
        // beep plays only after its load is reported done.
        SoundPool sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "voicePlayerUtil"), "soundPool");
        shadowOf(sounds).notifyResourceLoaded(R.raw.beep, true);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
        // The pop-up is taken down before the browser part, and the page object is still used as
        // the context for openPage.
        popup.pause().stop().destroy();

        // a "link" item of the main screen's menu opens a plain browser page
        AppUIItem link = new AppUIItem();
        link.setType("link");
        link.setPage(StandIn.servers().getRegBaseUrl());
        new GxPageMgr(app).openPage(page, link);
        FragmentWrapperActivity browser = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(com.eltetec.app.R.id.webView2);
        assertEquals(StandIn.servers().getRegBaseUrl(), shadowOf(web).getLastLoadedUrl());
        // A title the page reports shows in the browser's menu title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "注册服务");
        assertEquals("注册服务", text(browser, com.eltetec.app.R.id.menu_title));
        // After going to a second page, the menu_setting button loads the link's own URL again.
        web.loadUrl(StandIn.servers().getRegBaseUrl() + "help");
        browser.findViewById(com.eltetec.app.R.id.menu_setting).performClick();
        assertEquals(StandIn.servers().getRegBaseUrl(), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Bad input, refused permissions and cancelled screens, each giving its command's error state.
     */
    @Test
    public void malformedArgumentsRefusalsAndCancelledScreensGiveTheErrorState() throws Exception {
        WebAppActivity page = openFunction();
        ShadowWebView web = shadowOf((WebView) page.getWebView());
        JsBridge b = bridge(page);

        // Each table call answers with exactly {"success":false}: persist without values, query
        // with an empty where clause, text that is not JSON, and an unknown table.
        assertEquals("{\"success\":false}", b.dbPersist("{\"tableName\":\"GX_HANDLED_NOTIFICATION\"}"));
        assertEquals("{\"success\":false}", b.dbQuery("{\"tableName\":\"GX_HANDLED_NOTIFICATION\",\"whereClause\":\"\"}"));
        assertEquals("{\"success\":false}", b.dbUpdate("{not json"));
        assertEquals("{\"success\":false}", b.dbDelete("{\"tableName\":\"NO_SUCH_TABLE\",\"whereClause\":\"\"}"));

        // An unknown local command answers state 1 with an error text, and a flow the server lacks
        // gives state 1 with the server's message.
        b.invokeLocalInterface("{\"command\":\"flowDs\",\"callbackId\":\"e1\"}");
        JSONObject local = new JSONObject(callback(b, web, "e1"));
        assertEquals(1, local.getInt("state"));
        assertEquals("非法命令", local.getString("errors"));
        b.invokeRemoteInterface("{\"beanName\":\"leave\",\"methodName\":\"approve\",\"args\":{\"id\":\"flow9\"},\"callbackId\":\"e2\"}");
        JSONObject remote = new JSONObject(callback(b, web, "e2"));
        assertEquals(1, remote.getInt("state"));
        assertEquals("流程不存在", remote.getString("errors"));
        b.saveFile("{\"fileId\":\"" + UUID.randomUUID() + "\",\"callbackId\":\"e3\"}");
        // saveFile succeeds with state 1, so state 0 here marks the failed download of an id the
        // server does not have.
        assertEquals(0, new JSONObject(callback(b, web, "e3")).getInt("state"));

        // no camera permission: the system is asked for it instead of a camera screen
        b.takePicture("{\"callbackId\":\"e4\"}");
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        assertEquals("打开相机失败，没有照相机的权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        b.takePicture("{\"callbackId\":\"e5\"}");
        idle();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(CameraMainActivity.class, started.intent).setup().get();
        // Cancelling the camera gives state -1, while leaving the scan by its back button gives
        // state 1, so each command has its own failure value.
        camera.findViewById(R.id.camera_cancel).performClick();
        returnResult(page, started, camera);
        assertEquals(-1, new JSONObject(callback(b, web, "e5")).getInt("state"));

        b.scanQrCode("{\"callbackId\":\"e6\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        capture.findViewById(R.id.exsys_topview_backimg).performClick();
        returnResult(page, started, capture);
        assertEquals(1, new JSONObject(callback(b, web, "e6")).getInt("state"));

        b.selectFile("{\"callbackId\":\"e7\"}");
        idle();
        started = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled file list gives state -1, delivered without running the list screen.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, new JSONObject(callback(b, web, "e7")).getInt("state"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The function opened as the function list opens it; the page's loads finish.
     */
    private WebAppActivity openFunction() {
        loginAndLoadFunctions();
        GXClient.openH5Activity(app, leave);
        ActivityController<WebAppActivity> controller =
                Robolectric.buildActivity(WebAppActivity.class, shadowOf(app).getNextStartedActivity()).create();
        shadowOf((WebView) controller.get().getWebView()).performSuccessfulPageLoadClientCallbacks();
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static JsBridge bridge(WebAppActivity page) {
        // The bridge is whatever object the page registered under this interface name; each
        // WebView has its own.
        return (JsBridge) shadowOf((WebView) page.getWebView()).getJavascriptInterface("EltetecJSBridge");
    }

    private static String pluginsRoot() {
        return GXClient.getInstance().getGxService().getPluginService().getPluginsRoot();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, which is how bridge calls reach the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the app handed the page for the callback id, once it asked the page to fetch it.
     */
    private static String callback(JsBridge b, ShadowWebView web, String id) {
        String call = "javascript:EltetecApi.callback('" + id + "');";
        StandIn.waitFor("callback " + id, 20000, () -> call.equals(web.getLastLoadedUrl()));
        return b.popCallbackResultValue(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        // Clicks with a freshly built row view, passing the position as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static WebResourceResponse intercept(WebAppActivity page, String url) {
        // Calls the page's client directly, as the WebView would for a request to that URL.
        return shadowOf((WebView) page.getWebView()).getWebViewClient().shouldInterceptRequest(page.getWebView(), url);
    }

    private static String read(WebResourceResponse response) throws Exception {
        return new String(bytes(response), StandardCharsets.UTF_8);
    }

    /**
     * Copies the whole response stream in 4096-byte chunks until read returns no more bytes.
     */
    private static byte[] bytes(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /**
     * Hands what the finished screen set as its result to the page's activity.
     */
    private static void returnResult(Activity opener, IntentForResult started, Activity screen) {
        // The screen must already have finished; its result code and intent go to the opener for
        // the intent it was started with.
        assertTrue(screen.isFinishing());
        shadowOf(opener).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static <T> List<T> query(Class<T> type) {
        try {
            // Reads every stored row of the type, with no filter; a checked failure becomes an
            // AssertionError.
            return GXClient.getInstance().getGxService().getEntityService().query(type, null, null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<GXImContact> contacts() {
        return query(GXImContact.class);
    }

    private static int indexOf(ListView list, File file) {
        // Returns the row holding the file, or -1 while the adapter is missing or the file is not
        // listed yet, which the wait above polls for.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileInfo && file.equals(((FileInfo) item).getFile())) {
                return i;
            }
        }
        return -1;
    }
}
