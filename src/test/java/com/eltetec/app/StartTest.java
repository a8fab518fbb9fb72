/*
 * Checks how the app starts. It covers the default web login through the login plug-in's
 * JavaScript bridge; the launcher's routes for denied permissions, for a stored user and for a
 * forced re-login; and server settings saved on the settings screen being read at the next start.
 * The web-login test plays the page's part itself: it calls the bridge directly, logs in to the
 * registration server with post, and checks the callback results the bridge keeps for the page.
 */
package com.eltetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.h5.JsBridge;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.app.login.devset.SettingSerPortActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * The default login: the page of the unzipped login plug-in, without a title bar, played as
     * login.html does it (Robolectric runs no JavaScript). A token the server did not issue is
     * refused.
     */
    @Test
    public void h5LoginOpensMainScreen() throws Exception {
        // The page is looked up under the plug-in root, and the assertion fails unless the login
        // plug-in has been unpacked there.
        File page = new File(GXClient.getInstance().getPluginsManager().getPluginsRoot(), "login/functions/login.html");
        assertTrue(page.isFile());

        Screens.launch();
        WebAppActivity web = Screens.next(WebAppActivity.class);
        // The web view must have loaded exactly the page's file Uri.
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.fl_top_title).getVisibility());
        // This is the object the page reaches under the name EltetecJSBridge. Calling its methods
        // is how the test plays the page's script.
        JsBridge bridge = (JsBridge) shadowOf(web.getWebView()).getJavascriptInterface("EltetecJSBridge");

        bridge.startSettingSerPortActivity();
        // This start is consumed so that the later next(GxMainActivity.class) finds the main
        // screen and not the settings screen.
        assertEquals(SettingSerPortActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());

        String base = bridge.getRegScheme();
        // The password is sent as the bridge's md5Encode of the plain text, URL-encoded for the
        // form body. The reply must report success and carry the login details under "messages".
        JSONObject reply = new JSONObject(post(base + "login.svc?cmd=mobileLogin",
                "id=u1&password=" + URLEncoder.encode(bridge.md5Encode("111111"), "UTF-8")));
        assertTrue(reply.toString(), reply.getBoolean("success"));
        JSONObject m = reply.getJSONObject("messages");
        JSONObject login = new JSONObject();
        login.put("userId", m.getString("orgUserId"));
        login.put("host", m.getString("host"));
        login.put("port", m.getString("port"));
        // A random UUID replaces the issued token, so the server refuses it. The bridge then
        // answers the page by loading javascript:EltetecApi.callback('bad'); and keeps a result
        // with state 1 for that id.
        login.put("tokenId", UUID.randomUUID().toString());
        login.put("callbackId", "bad");
        bridge.login(login.toString());
        StandIn.waitFor("refusal", 10000, () -> "javascript:EltetecApi.callback('bad');".equals(shadowOf(web.getWebView()).getLastLoadedUrl()));
        assertEquals(1, new JSONObject(bridge.popCallbackResultValue("bad")).getInt("state"));

        // The same JSON now carries the issued token and a new callback id, and only this second
        // login may open the main screen.
        login.put("tokenId", m.getString("tokenId"));
        login.put("callbackId", "login");
        bridge.login(login.toString());

        Screens.next(GxMainActivity.class);
        JSONObject done = new JSONObject(bridge.popCallbackResultValue("login"));
        assertEquals(0, done.getInt("state"));
        assertEquals("login success", done.getString("msg"));
        // After the successful login, the client's user info holds u1 and the name the server
        // keeps for it.
        assertEquals("u1", GXClient.getInstance().getUserInfoManager().getUserId());
        assertEquals("张伟", GXClient.getInstance().getUserInfoManager().getUserInfo().getUserName());
    }

    /**
     * Denied permissions are told and the login still opens; a stored user goes straight to the
     * main screen unless the start asks to log in again.
     */
    @Test
    public void launcherBranches() {
        // The activity is built here without Screens.launch, so no permission has been granted and
        // WelcomeActivity must request them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Screens.app(), WelcomeActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(7, request.requestedPermissions.length);
        // One result per requested permission, all denied.
        int[] denied = new int[7];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Screens.waitToast("权限被禁止，部分功能可能无法使用");
        // Even with everything denied, the next start within 1 s is WebAppActivity.
        assertEquals(WebAppActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());

        // Once StandIn.login has stored the user, the launcher must start GxMainActivity and
        // finish itself.
        assertNull(StandIn.login("u1"));
        welcome = Screens.launch();
        assertEquals(GxMainActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // reLogin=true on the same launcher intent overrides the stored user. Idling one second of
        // looper time lets delayed work from the start run before the queue is read.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(launcher).putExtra("reLogin", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(WebAppActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());
    }

    @Test
    public void serverSettingsApplyAtNextStart() throws Exception {
        // Built without an intent. The host field takes an address that the assertions below must
        // read back unchanged.
        SettingSerPortActivity set = Robolectric.buildActivity(SettingSerPortActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.account_host)).setText("http://127.0.0.1:1/");
        CheckBox h5Login = set.findViewById(R.id.box_h5_login);
        // The web-login box starts checked, which matches the web login being the default start in
        // h5LoginOpensMainScreen.
        assertTrue(h5Login.isChecked());
        h5Login.setChecked(false);
        set.findViewById(R.id.exsys_topview_btnOk).performClick();
        // Two seconds of looper time cover the save and the finish that follow the OK click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(set.isFinishing());

        // Calling init here acts as the next start: it copies the stored settings into the static
        // fields of GXOptions.
        EltetecOptions.init(Screens.app());
        assertEquals("http://127.0.0.1:1/", GXOptions.REG_ADDRESS);
        assertFalse(GXOptions.H5_LOGIN_MODE);
    }

    private static String post(String url, String form) throws Exception {
        // Sends form as an application/x-www-form-urlencoded POST with the x-client header and
        // returns the whole body decoded as UTF-8. HttpURLConnection's getInputStream throws on an
        // error status, so a failing server fails the test instead of returning a body.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("x-client", "Android");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bos.write(buffer, 0, n);
            }
        }
        return bos.toString("UTF-8");
    }
}
