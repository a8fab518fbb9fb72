package com.eltetec.app.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.app.R;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.widget.location.LocationActivity;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ChatFlowTest.Mic.class, ChatFlowTest.Places.class})
public class ChatFlowTest {

    /** The microphone: the recorder writes AMR frames (20 ms each) for the time it ran. */
    @Implements(android.media.MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                for (long t = started; t < System.currentTimeMillis(); t += 20) {
                    byte[] frame = new byte[32];
                    frame[0] = 0x3C;
                    out.write(frame);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The platform geocoder: every point is near the same places. */
    @Implements(android.location.Geocoder.class)
    public static class Places {
        static java.util.List<Address> near = new ArrayList<>();

        @Implementation
        protected java.util.List<Address> getFromLocation(double lat, double lon, int max) {
            return near;
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, android.location.Geocoder.GeocodeListener l) {
            l.onGeocode(near);
        }
    }

    static void png(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        new File("target/png").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/png/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        return bos.toByteArray();
    }

    private static void more(ChatActivity chat, int item) {
        chat.findViewById(R.id.activity_chat_morehandler_btn).performClick();
        GridView grid = chat.findViewById(R.id.expand_chat_ways_main);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GRID " + grid.getAdapter().getCount() + " " + grid.getOnItemClickListener()+" "+grid.getChildCount());
        System.out.println("CLICK " + grid.performItemClick(grid.getChildAt(item), item, item));
    }

    /** The intent last started for a result. */
    private static Intent lastForResult(Activity a) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
        }
        return r == null ? null : r.intent;
    }

    private static void touch(View v, int action) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertNull(StandIn.login("u1"));
        Peer u2 = Peer.login("u2");
        ActivityController<GxMainActivity> main = Robolectric.buildActivity(GxMainActivity.class).setup();
        u2.sendText("u1", "你好[微笑]");
        RecyclerView list = main.get().findViewById(R.id.listView);
        StandIn.waitFor("row", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        row.findViewById(R.id.rl_conversation_container).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ChatActivity> chatC = Robolectric.buildActivity(ChatActivity.class, next).setup();
        ChatActivity chat = chatC.get();
        EditText et = chat.findViewById(R.id.activity_chat_msg_et);
        et.setText("早上好[微笑]");
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
        u2.next(Message.class, m -> "早上好[微笑]".equals(m.getMessageBody()));

        // photo
        more(chat, 0);
        Intent pick = lastForResult(chat);
        System.out.println("PICK " + pick);
        File img = file("a.jpg", jpeg());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("img_select", new ArrayList<>(Collections.singletonList(img.getPath()))));
        Message photo = u2.next(Message.class, m -> m.getBusinessType() == 1);
        System.out.println("PHOTO " + photo.getStringAttribute(35) + " " + photo.getStringAttribute(33));

        // file
        more(chat, 3);
        pick = lastForResult(chat);
        System.out.println("FILE " + pick.getComponent());
        File doc = file("说明.txt", "hello file".getBytes());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectFile", doc));
        Message fileMsg = u2.next(Message.class, m -> m.getBusinessType() == 1);
        System.out.println("FILEMSG " + fileMsg.getStringAttribute(35) + " " + fileMsg.getStringAttribute(33));

        // location
        more(chat, 4);
        pick = lastForResult(chat);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CONTROL_LOCATION_UPDATES);
        ActivityController<LocationActivity> locC = Robolectric.buildActivity(LocationActivity.class, pick).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Address addr = new Address(Locale.CHINA);
        addr.setAddressLine(0, "北京市东城区天安门");
        addr.setLatitude(39.915);
        addr.setLongitude(116.404);
        addr.setFeatureName("天安门");
        Places.near = Collections.singletonList(addr);
        shadowOf(lm).simulateLocation(fix);
        ListView pois = locC.get().findViewById(R.id.pio_listview);
        StandIn.waitFor("pois", 10000, () -> pois.getAdapter() != null && pois.getAdapter().getCount() > 0);
        png(locC.get(), "loc");
        locC.get().findViewById(R.id.exsys_topview_btnOk).performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(locC.get()).getResultCode(), shadowOf(locC.get()).getResultIntent());
        Message locMsg = u2.next(Message.class, m -> m.getBusinessType() == 3);
        System.out.println("LOC " + locMsg.getIntAttribute(32) + " " + locMsg.getStringAttribute(33));

        // voice
        chat.findViewById(R.id.activity_chat_send_record_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rec = chat.findViewById(R.id.iv_chat_record);
        touch(rec, MotionEvent.ACTION_DOWN);
        Thread.sleep(1300);
        touch(rec, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Message voice = u2.next(Message.class, m -> m.getBusinessType() == 1 && "audio/exsyschat".equals(m.getStringAttribute(35)));
        System.out.println("VOICE " + voice.getShortAttribute(32));

        RecyclerView rv = chat.findViewById(R.id.rv_message_list);
        StandIn.waitFor("rows", 10000, () -> rv.getAdapter().getItemCount() == 6);
        // u2 answers with text and forwards each attachment back
        u2.sendText("u1", "收到[微笑]");
        for (Message m : new Message[]{photo, fileMsg, locMsg, voice}) {
            Message r = m.getCopy();
            r.setId(java.util.UUID.randomUUID());
            r.setFrom(new com.eltetec.im.protocol.base.PeerId("u2", ""));
            r.setTo(new com.eltetec.im.protocol.base.PeerId("u1", ""));
            u2.send(r);
        }
        try { StandIn.waitFor("replies", 10000, () -> rv.getAdapter().getItemCount() == 11); } catch (AssertionError e) { System.out.println("ONLY " + rv.getAdapter().getItemCount()); for (com.eltetec.android.model.GXMessage g : com.eltetec.android.GXClient.getInstance().getConversationManager().findMessageByConversation(((com.eltetec.app.widget.message.adapter.ChatMsgAdapter) rv.getAdapter()).getItem(0).getConversation(), 0, 20)) System.out.println("DB " + g.getMessageContentType() + " " + g.getWay() + " " + g.getText()); throw e; }
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < 11; i++) types.append(rv.getAdapter().getItemViewType(i)).append(',');
        System.out.println("TYPES " + types);
        png(chat, "chat2");
        chatC.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        View row2 = list.findViewHolderForAdapterPosition(0).itemView;
        System.out.println("COUNT " + row2.findViewById(R.id.tv_count).getVisibility() + " " + ((TextView) row2.findViewById(R.id.body)).getText());
    }
}
