/*
 * Runs the app from launch to the main screen as a single JUnit test, doing every step through
 * Screens and printing where each screenshot went.
 */
package com.eltetec.app;

import android.widget.EditText;

import com.eltetec.app.login.LoginActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (README: {@code mvn -B test -Dtest=RunApp}): the application start brings up
 * the stand-in IM and registration servers on 127.0.0.1 and saves their address in the app's
 * server settings (TestApp); the settings also turn the H5 login page off, as Robolectric runs no
 * JavaScript. The launcher activity opens, the user grants its permissions, logs in on the login
 * screen as {@code -Dlogin.user} (default u1) with {@code -Dlogin.password} (default 111111) and
 * reaches the main screen. Each screen is saved as a PNG under target/run-app/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Printed first, so even a run that fails later shows which address and port the servers
        // took.
        System.out.println("[RunApp] registration server " + StandIn.servers().getRegBaseUrl()
                + ", IM server 127.0.0.1:" + StandIn.servers().getImPort());
        // This must come before launch. The settings are read at start, and without them the
        // launcher's next activity is WebAppActivity, which next(LoginActivity.class) would
        // reject.
        Screens.nativeLogin();
        Screens.launch();
        // Fails unless LoginActivity is the first activity started within 10 s.
        LoginActivity login = Screens.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_account)).setText(System.getProperty("login.user", "u1"));
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(System.getProperty("login.password", "111111"));
        save(login, "login");

        // Clicking login_tip submits the two fields, and the main screen must then be the next
        // activity started.
        Screens.click(login.findViewById(R.id.login_tip));
        GxMainActivity main = Screens.next(GxMainActivity.class);
        save(main, "main");
    }

    /**
     * png writes under target/, so the "run-app/" prefix puts the files at
     * target/run-app/login.png and target/run-app/main.png.
     */
    private static void save(android.app.Activity activity, String name) throws Exception {
        Screens.png(activity, "run-app/" + name);
        System.out.println("[RunApp] " + activity.getClass().getSimpleName() + " -> target/run-app/" + name + ".png");
    }
}
