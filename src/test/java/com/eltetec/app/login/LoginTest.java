/*
 * Runs the login screen and its side flows under Robolectric against the servers reached through
 * StandIn, judging each step by toasts, started intents, the client's stored user and the server's
 * Data. Every test calls Screens.nativeLogin() before Screens.launch() and takes the LoginActivity
 * from Screens.next. When a flow leaves the login screen, the next activity is built from the
 * captured intent and driven; its result then goes back to the login through receiveResult, and
 * the login finishes the sign-in. submit and setPasswords fill two text fields and press the
 * confirm view, so each validation case is one call.
 */
package com.eltetec.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.login.devset.SettingSerPortActivity;
import com.eltetec.app.login.validate.EnterNameActivity;
import com.eltetec.app.login.validate.FirstLoginPwdResetActivity;
import com.eltetec.app.login.validate.FirstLoginVerifyMobileActivity;
import com.eltetec.app.login.validate.ResetPassWordActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * The registration address saved without the trailing "/", like the built-in defaults; the
     * login then reaches the IM server the registration server's reply names.
     */
    @Test
    public void nativeLoginChecksThenReachesMainScreen() throws Exception {
        // The registration server's base URL ends in a slash, and substring(0, length - 1) cuts
        // exactly that one character before the address is stored.
        String base = StandIn.servers().getRegBaseUrl();
        // The address is written to the preferences before Screens.launch(), so it is already in
        // place when the app starts.
        new ServerPortSPUtil(Screens.app()).putString(ServerPortSPUtil.REG_ADDRESS_KEY, base.substring(0, base.length() - 1));
        Screens.nativeLogin();
        Screens.launch();
        LoginActivity login = Screens.next(LoginActivity.class);

        // An empty account must be refused by a toast alone; the null dialog check shows the
        // refusal comes before anything that would open a dialog.
        submit(login, "", "111111");
        assertEquals("请输入账号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // This account with an empty password leads to SettingSerPortActivity rather than to a
        // toast. Only the class of the next started intent is checked.
        submit(login, "33333333333", "");
        assertEquals(SettingSerPortActivity.class.getName(), Screens.nextIntent(1000).getComponent().getClassName());

        // A wrong password gives the server's error toast and leaves the user info manager empty,
        // so a failed attempt stores no user.
        submit(login, "u1", "000000");
        Screens.waitToast("用户名或密码错误");
        assertNull(GXClient.getInstance().getUserInfoManager().getUserInfo());

        // With the right password the login reaches GxMainActivity. The stored user carries the
        // name and current organisation from the server data, and u1 shows online on the IM
        // server, so the login went on past the registration server.
        submit(login, "u1", "111111");
        Screens.next(GxMainActivity.class);
        GXUserInfo user = GXClient.getInstance().getUserInfoManager().getUserInfo();
        assertEquals("u1", user.getUserId());
        assertEquals("张伟", user.getUserName());
        assertEquals("o1", user.getCurOrgId());
        assertTrue(StandIn.servers().getImServer().isOnline("u1"));
    }

    /**
     * A user whose password was never set goes through the first-login reset, then logs in with
     * the new password.
     */
    @Test
    public void firstLoginSetsPasswordThenLogsIn() throws Exception {
        // u3 without a valid password makes the login route to FirstLoginPwdResetActivity instead
        // of the main screen.
        Data data = StandIn.servers().getData();
        synchronized (data) {
            data.user("u3").validPassword = false;
        }
        Screens.nativeLogin();
        Screens.launch();
        LoginActivity login = Screens.next(LoginActivity.class);
        submit(login, "u3", "333333");
        // The wait is longer than in the local checks because the route is chosen only after a
        // server reply. The reset screen is built from the very intent the login started, so it
        // sees the same extras.
        Intent request = Screens.nextIntent(10000);
        FirstLoginPwdResetActivity reset = Robolectric.buildActivity(FirstLoginPwdResetActivity.class, request).setup().get();
        assertEquals("u3", request.getStringExtra(LoginActivity.USER_ID));

        // abc12 has five characters and fails the length rule. abc123 against abc124 passes the
        // length rule but fails the match. Only the equal pair is sent.
        setPasswords(reset, R.id.old_pwd, R.id.new_pwd, "abc12", "abc12");
        Screens.waitToast("新密码长度必须大于6位");
        setPasswords(reset, R.id.old_pwd, R.id.new_pwd, "abc123", "abc124");
        Screens.waitToast("两次输入密码不一致");
        setPasswords(reset, R.id.old_pwd, R.id.new_pwd, "abc123", "abc123");
        // The screen finishes once the new password is accepted, and it must report RESULT_OK for
        // the login to go on.
        StandIn.waitFor("reset", 10000, reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // receiveResult hands the reset screen's result to the login as the answer to that
        // request. The login then signs in and opens the main screen.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        Screens.next(GxMainActivity.class);
    }

    /**
     * The mobile check with the code the server sent (LoginActivity passes no mobile: see the
     * report), then the login again.
     */
    @Test
    public void firstLoginVerifiesMobileThenLogsIn() throws Exception {
        // u2 without a verified mobile sends the login to FirstLoginVerifyMobileActivity.
        Data data = StandIn.servers().getData();
        synchronized (data) {
            data.user("u2").validMobile = false;
        }
        Screens.nativeLogin();
        Screens.launch();
        LoginActivity login = Screens.next(LoginActivity.class);
        submit(login, "u2", "222222");
        assertEquals(FirstLoginVerifyMobileActivity.class.getName(), Screens.nextIntent(10000).getComponent().getClassName());

        // The screen is started again through its own start method with a number and the login's
        // request code. This gives the verify screen a number to check and makes its result match
        // what the login waits for.
        FirstLoginVerifyMobileActivity.start(login, "u2", "13800000002", LoginActivity.CODE_FOR_VERIFY_MOBILE);
        Intent request = Screens.nextIntent(1000);
        FirstLoginVerifyMobileActivity verify = Robolectric.buildActivity(FirstLoginVerifyMobileActivity.class, request).setup().get();
        // Pressing OK with the code field empty must only toast code_not_null.
        verify.findViewById(R.id.exsys_topview_btnOk).performClick();
        Screens.waitToast(verify.getString(R.string.code_not_null));
        // The code is read back from the registration server once it has one recorded for
        // 13800000002, so the test types exactly the code that was sent.
        StandIn.waitFor("code", 10000, () -> StandIn.servers().getRegServer().getLastCode("13800000002") != null);
        ((EditText) verify.findViewById(R.id.activity_first_verify_code_inputcode))
                .setText(StandIn.servers().getRegServer().getLastCode("13800000002"));
        verify.findViewById(R.id.exsys_topview_btnOk).performClick();
        StandIn.waitFor("verified", 10000, verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        Screens.next(GxMainActivity.class);
    }

    @Test
    public void contactUsCallsMailsAndBrowses() throws Exception {
        Screens.nativeLogin();
        Screens.launch();
        LoginActivity login = Screens.next(LoginActivity.class);
        login.findViewById(R.id.more).performClick();
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.contact_us));
        ContactUsActivity us = Screens.next(ContactUsActivity.class);

        Screens.clickText(us.getWindow().getDecorView(), us.getString(R.string.comp_tel));
        Intent call = Screens.nextIntent(1000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + us.getString(R.string.comp_tel), call.getDataString());

        us.findViewById(R.id.setting_email).performClick();
        // The mail intent arrives inside another intent's EXTRA_INTENT, as a chooser carries it,
        // and its data is mailto: plus comp_email.
        Intent mail = Screens.nextIntent(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + us.getString(R.string.comp_email), mail.getDataString());

        Screens.clickText(us.getWindow().getDecorView(), us.getString(R.string.website_url));
        // The website opens only after the dialog's confirm button is pressed; then ACTION_VIEW
        // carries the website_url string as data.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Intent browse = Screens.nextIntent(1000);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(us.getString(R.string.website_url), browse.getDataString());
    }

    @Test
    public void forgottenPasswordResetByMobileCode() throws Exception {
        Screens.nativeLogin();
        Screens.launch();
        LoginActivity login = Screens.next(LoginActivity.class);
        login.findViewById(R.id.more).performClick();
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.reset_pwd));
        EnterNameActivity enter = Screens.next(EnterNameActivity.class);
        EditText phone = enter.findViewById(R.id.phone);
        // An empty number toasts phone_notnull. 2380000000 (ten digits starting with 2) toasts
        // phone_error. 13800000003 passes and opens the reset screen after a server reply.
        phone.setText("");
        enter.findViewById(R.id.ok).performClick();
        Screens.waitToast(enter.getString(R.string.phone_notnull));
        phone.setText("2380000000");
        enter.findViewById(R.id.ok).performClick();
        Screens.waitToast(enter.getString(R.string.phone_error));
        phone.setText("13800000003");
        enter.findViewById(R.id.ok).performClick();
        Intent request = Screens.nextIntent(10000);
        ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class, request).setup().get();

        reset.findViewById(R.id.register_getcode_btn).performClick();
        StandIn.waitFor("code", 10000, () -> StandIn.servers().getRegServer().getLastCode("13800000003") != null);
        ((EditText) reset.findViewById(R.id.register_input_code)).setText(StandIn.servers().getRegServer().getLastCode("13800000003"));
        // abc12, at five characters, is refused by the length rule before anything is sent.
        setPasswords(reset, R.id.register_pwd1, R.id.register_pwd2, "abc12", "abc12");
        Screens.waitToast("密码长度不能小于6位");
        setPasswords(reset, R.id.register_pwd1, R.id.register_pwd2, "newpass1", "newpass1");
        StandIn.waitFor("reset", 10000, reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The new password is stored for u3, so 13800000003 must be u3's number in the server
        // data.
        assertEquals("newpass1", StandIn.servers().getData().user("u3").password);
    }

    /**
     * Types the account and password, then presses login_tip, which these tests use as the login
     * button. Empty strings take the same path.
     */
    private static void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edit_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        Screens.click(login.findViewById(R.id.login_tip));
    }

    /**
     * Fills two password fields and presses the top-bar OK button if it is visible, and
     * register_ok otherwise. This lets one helper drive both FirstLoginPwdResetActivity and
     * ResetPassWordActivity, whose confirm buttons differ.
     */
    private static void setPasswords(Activity activity, int id1, int id2, String pwd1, String pwd2) {
        ((EditText) activity.findViewById(id1)).setText(pwd1);
        ((EditText) activity.findViewById(id2)).setText(pwd2);
        android.view.View ok = activity.findViewById(R.id.exsys_topview_btnOk);
        (ok.getVisibility() == android.view.View.VISIBLE ? ok : activity.findViewById(R.id.register_ok)).performClick();
    }
}
