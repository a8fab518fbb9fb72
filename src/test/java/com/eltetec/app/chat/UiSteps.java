package com.eltetec.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.eltetec.app.Screens;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Steps the chat and contact tests share: the main screen on a tab, rows of a list, the screen an
 * activity started, and users added to the stand-in data.
 */
public final class UiSteps {

    private UiSteps() {
    }

    public static void idle() {
        // Runs every task already queued on the main looper; nothing waits on delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app started by u1 (Screens.mainScreen: the launcher, then the main screen), on the tab
     * at that index.
     */
    public static GxMainActivity main(int tab) {
        GxMainActivity main = Screens.mainScreen("u1");
        ((RadioButton) main.findViewById(tab)).performClick();
        idle();
        return main;
    }

    /**
     * The row at the position, scrolled into view.
     */
    public static View row(RecyclerView list, int position) {
        // Idling before the scroll lets pending adapter changes lay out; idling after lets the
        // scrolled row get a view holder, otherwise the lookup returns null and this throws.
        idle();
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds the activity the given one started last, which must be of that type.
     */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // The intent is taken off Robolectric's record, so a second call returns an older one or
        // null; with none recorded the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The intent last started for a result; earlier ones are dropped.
     */
    public static Intent forResult(Activity from) {
        ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        // Drains the remaining recorded requests so a later call only sees new ones.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // 更早的请求不要
        }
        return last == null ? null : last.intent;
    }

    /**
     * Hands the finished activity's result back to the one that asked for it.
     */
    public static void returnResult(Activity asker, Intent request, Activity answered) {
        // receiveResult matches the request intent against those the asker started for a result,
        // so request must come from forResult on the same asker.
        shadowOf(asker).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /**
     * A user of org o1 in the stand-in data, a contact of the given users.
     */
    public static void addUser(String id, String name, String... contactOf) {
        Data data = StandIn.servers().getData();
        Data.User u = new Data.User();
        u.id = id;
        u.name = name;
        // The password equals the id, so a peer can log in as this user with just the id.
        u.password = id;
        u.mobile = "139" + id;
        u.deptName = "市场部";
        u.orgs.add("o1");
        data.users.add(u);
        // Each link is added on both sides; with no contactOf the user is nobody's contact.
        for (String c : contactOf) {
            data.user(c).contacts.add(id);
            u.contacts.add(c);
        }
    }
}
