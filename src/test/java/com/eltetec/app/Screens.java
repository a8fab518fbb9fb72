/*
 * Gathers the steps the tests take on the app, all on Robolectric's one Application. Started
 * activities are read from the application shadow's queue: nextIntent waits until an entry is
 * there and removes it, and next also builds that activity and sets it up. Each call therefore
 * consumes exactly one start, and callers must consume starts in the order the app makes them.
 * Views are found by their text through a depth-first walk, and screenshots draw a view's current
 * layout into a PNG file.
 */
package com.eltetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetec.app.login.devset.ServerPortSPUtil;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's screens as a user reaches them: the launcher with its permissions answered, the next
 * activity the app starts, the server settings a user saves, a GPS fix of the device, and a PNG
 * of what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The user grants WelcomeActivity's permissions and the launcher opens it.
     */
    public static WelcomeActivity launch() {
        // These are the same seven permissions that launcherBranches in StartTest sees
        // WelcomeActivity request when none has been granted.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), WelcomeActivity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned activity is already on screen.
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /**
     * A stored user starts the app: the main screen, which first asks to be spared battery
     * optimisation.
     */
    public static GxMainActivity mainScreen(String userId) {
        // StandIn.login must return null for the user before launch. With a stored user the
        // launcher goes straight to GxMainActivity, as launcherBranches checks.
        assertNull(StandIn.login(userId));
        launch();
        GxMainActivity main = next(GxMainActivity.class);
        // The battery request is consumed here with a 1 s limit, so the caller's next nextIntent
        // sees whatever the caller triggers rather than this request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextIntent(1000).getAction());
        return main;
    }

    /**
     * Waits for the next activity the app starts, checks its class and brings it up.
     */
    public static <T extends Activity> T next(Class<T> type) {
        // Waits up to 10 s for a start. The started class must match type by name exactly, so a
        // subclass or any other activity fails the assertion.
        Intent intent = nextIntent(10000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextIntent(long timeoutMs) {
        // peek leaves the entry queued, and getNextStartedActivity then removes it.
        StandIn.waitFor("a started activity", timeoutMs, () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void waitToast(String text) {
        // Only the latest toast is compared and the match is exact, so a later toast with other
        // text hides the one being awaited.
        StandIn.waitFor("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The server settings as SettingSerPortActivity saves them, then read as the next start does.
     */
    public static void nativeLogin() {
        // The write must come before EltetecOptions.init, which reads the stored settings.
        // serverSettingsApplyAtNextStart shows init copying them into GXOptions.
        new ServerPortSPUtil(app()).putBoolean(ServerPortSPUtil.H5_LOGIN_MODE, false);
        EltetecOptions.init(app());
    }

    /**
     * The device's GPS reports a fix at the place.
     */
    public static void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is 10 m. Both the wall-clock time and the elapsed-realtime stamp are set to
        // now, so the fix reads as current on either clock.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation passes the fix to the LocationManager shadow, which reports it to the
        // app's registered listeners.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * A user's tap: the click, then the main looper runs what it posted (ButterKnife takes one
     * click a frame).
     */
    public static void click(View view) {
        view.performClick();
        // The condition holds from the start. waitFor is called here only for what it does before
        // that check, with a 1 s limit.
        StandIn.waitFor("click", 1000, () -> true);
    }

    /**
     * Clicks the view showing the text, or the nearest clickable view holding it.
     */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the matched view to the nearest clickable ancestor. If none is clickable,
        // the climb stops at the root view, whose parent is not a View, and the root gets the
        // click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View find(View view, String text) {
        // contentEquals compares characters only, so styled text such as emoji spans still matches
        // its plain string. The walk is depth-first in child order and returns the first hit, so
        // when two views show the same text the earlier one in the layout wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Saves what the activity's window shows to target/NAME.png.
     */
    public static void png(Activity activity, String name) throws IOException {
        png(activity.getWindow().getDecorView(), name);
    }

    public static void png(View decor, String name) throws IOException {
        // A decor with zero width or height makes createBitmap throw, so the layout must have been
        // done before this point.
        StandIn.waitFor("layout", 1000, () -> true);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates target or target/run-app
        // as needed, an existing file is overwritten, and PNG ignores the quality of 100 because
        // it is lossless.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
