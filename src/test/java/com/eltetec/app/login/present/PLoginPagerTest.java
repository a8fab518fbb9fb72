package com.eltetec.app.login.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.EltetecOptions;
import com.eltetec.app.login.LoginActivity;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The password login as LoginActivity drives it: PLoginPager asks the registration server over
 * HTTP, then the app logs in to the IM server the reply names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PLoginPagerTest {

    @Test
    public void passwordLoginReachesTheImServer() throws Exception {
        // the address saved without the trailing "/", like the built-in defaults
        Application app = RuntimeEnvironment.getApplication();
        String base = StandIn.servers().getRegBaseUrl();
        new ServerPortSPUtil(app).putString(ServerPortSPUtil.REG_ADDRESS_KEY, base.substring(0, base.length() - 1));
        EltetecOptions.init(app);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        snapshot(activity.getWindow().getDecorView());

        activity.getP().login("u1", "000000");
        StandIn.waitFor("refusal", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(GXClient.getInstance().getUserInfoManager().getUserInfo());

        activity.getP().login("u1", "111111");
        StandIn.waitFor("login", 30000, () -> GXClient.getInstance().isConnected()
                && GXClient.getInstance().getUserInfoManager().getUserInfo() != null);
        GXUserInfo user = GXClient.getInstance().getUserInfoManager().getUserInfo();
        assertEquals("u1", user.getUserId());
        assertEquals("张伟", user.getUserName());
        assertEquals("o1", user.getCurOrgId());
        assertTrue(StandIn.servers().getImServer().isOnline("u1"));
    }

    private static void snapshot(View decor) throws Exception {
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("target", "login.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
