/*
 * Drives the chat screens end to end under Robolectric as user u1, while other users log in as
 * Peer objects on their own connections and exchange protocol Message packets with the app. Each
 * test opens activities through the UiSteps helpers, acts on views directly, then polls with
 * StandIn.waitFor until asynchronous traffic or list updates land, and asserts on both what the
 * peers receive and what the rows show. The Microphone shadow makes a voice file's length follow
 * how long the record button was held, and PlacesGeocoder supplies the places the location page
 * lists. The private helpers build files, images, touches and adapter snapshots, while received,
 * stored and conversation read GXClient's managers so tests can check local storage and download
 * state. Recording lengths depend on real Thread.sleep time, and most UI steps need the main
 * looper idled before their results can be read.
 */
package com.eltetec.app.chat;

import static com.eltetec.app.chat.UiSteps.forResult;
import static com.eltetec.app.chat.UiSteps.idle;
import static com.eltetec.app.chat.UiSteps.next;
import static com.eltetec.app.chat.UiSteps.returnResult;
import static com.eltetec.app.chat.UiSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.base.utils.GXAudioUtil;
import com.eltetec.app.R;
import com.eltetec.app.chat.flowchat.FlowChatActivity;
import com.eltetec.app.chat.flowchat.FlowChatListActivity;
import com.eltetec.app.chat.groupchat.GroupChatActivity;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.chat.todonotification.TodoNotificationListActivity;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.video.VideoActivity;
import com.eltetec.app.video.VideoPlayerActivity;
import com.eltetec.app.main.WelcomeActivity;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.app.widget.face.ChatEmoji;
import com.eltetec.app.widget.location.LocationActivity;
import com.eltetec.app.widget.location.ShowLocationActivity;
import com.eltetec.app.widget.message.activity.IncomingImageProgressActivity;
import com.eltetec.app.widget.message.adapter.ChatMsgAdapter;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.Peer;
import com.eltetec.testing.PlacesGeocoder;
import com.eltetec.testing.StandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Conversations tab, single, group and flow chat against the stand-in servers: the app is u1,
 * the other users are peers on their own connections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChatTest.Microphone.class, PlacesGeocoder.class})
public class ChatTest {

    /**
     * The microphone: the recorder writes one AMR frame (20 ms) for each 20 ms it ran.
     */
    @Implements(android.media.MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Wall-clock time of the last start, in milliseconds; stop counts elapsed 20 ms steps from
         * it, and each start overwrites it.
         */
        private long started;

        /**
         * Lets the base shadow do its own start bookkeeping first, then stamps the start time.
         */
        @Override
        @Implementation
        protected void start() {
            super.start();
            // Uses the wall clock rather than SystemClock so that the real Thread.sleep in
            // recordVoice and the tests counts toward the recording's length.
            started = System.currentTimeMillis();
        }

        /**
         * After the base stop, replaces whatever is at the recorder's output path with a header
         * followed by one frame per elapsed 20 ms.
         */
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // The six-byte header line comes first, before any frame.
                out.write("#!AMR\n".getBytes("US-ASCII"));
                // The number of frames is the elapsed time divided by 20, rounded up: a 1300 ms
                // hold writes 65 frames (6 + 65 × 32 = 2086 bytes), and a 300 ms hold writes 15; a
                // stop in the same millisecond writes the header only.
                for (long t = started; t < System.currentTimeMillis(); t += 20) {
                    // Each frame is 32 bytes, with the fixed value 0x3C as its first byte and
                    // zeros after it.
                    byte[] frame = new byte[32];
                    frame[0] = 0x3C;
                    out.write(frame);
                }
            } catch (Exception e) {
                // A write failure becomes unchecked, so it surfaces in the test instead of leaving
                // a short or missing file.
                throw new IllegalStateException(e);
            }
        }
    }

    // Writes the bytes to a file with this name in the app's cache directory, replacing any
    // earlier file, and returns it so it can be handed to the chat as a picker result.
    private static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    // Encodes a 64×48 ARGB bitmap as real JPEG bytes at quality 90, so any code that decodes or
    // sniffs the image gets a valid file.
    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        return bos.toByteArray();
    }

    /**
     * Opens the "+" grid and taps the item.
     */
    private static void more(Activity chat, int item) {
        // The "+" button must open the panel, and the looper must run, before the grid has
        // laid-out children for getChildAt to return.
        chat.findViewById(R.id.activity_chat_morehandler_btn).performClick();
        idle();
        GridView grid = chat.findViewById(R.id.expand_chat_ways_main);
        // The item index serves as position, id and child index. The tests use 0 for photo
        // picking, 1 for the camera, 2 for video, 3 for a file and 4 for location; flow chats add
        // action items after these.
        grid.performItemClick(grid.getChildAt(item), item, item);
    }

    // Sends a single event of the given action at the view's centre, with down time and event time
    // both set to the current uptime.
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.activity_chat_msg_et)).setText(text);
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
    }

    // Snapshots the adapter's view type for every position, so a test can compare the whole order
    // of row kinds in one array.
    private static int[] viewTypes(RecyclerView list) {
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        return types;
    }

    // Returns the badge text when the count view is visible and "" when it is hidden, so "" means
    // the row shows no unread count.
    private static String unread(RecyclerView conversations, int position) {
        TextView count = row(conversations, position).findViewById(R.id.tv_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Holds the voice panel's record button for holdMs (1.2 s is the shortest sent).
     */
    private static void recordVoice(Activity chat, long holdMs) throws InterruptedException {
        // The first click opens the voice panel, and the click at the end closes it again.
        chat.findViewById(R.id.activity_chat_send_record_voice).performClick();
        idle();
        View button = chat.findViewById(R.id.iv_chat_record);
        touch(button, MotionEvent.ACTION_DOWN);
        // A real sleep, because the Microphone shadow measures wall-clock time. Holds under 1.2 s
        // are expected to produce no message.
        Thread.sleep(holdMs);
        touch(button, MotionEvent.ACTION_UP);
        // 200 ms of looper time lets the release handling and any posted work run before the panel
        // is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        chat.findViewById(R.id.activity_chat_send_record_voice).performClick();
    }

    // Walks one conversation through text with an emoji, photo, file, location and voice sent by
    // u1, the delivered receipt, u2 echoing each kind back, paged history, opening each received
    // kind, and copying text.
    @Test
    public void singleChatFromTheConversationsTabCarriesEveryKindBothWays() throws Exception {
        // Mounted external storage is needed for the attachment and recording paths the chat
        // writes to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Peer u2 = Peer.login("u2");
        GxMainActivity main = UiSteps.main(0);
        RecyclerView conversations = main.findViewById(R.id.listView);
        u2.sendText("u1", "你好[微笑]");
        // The text reaches the app asynchronously over u2's connection, so the test polls until
        // the conversation list holds exactly one row.
        StandIn.waitFor("conversation row", 10000,
                () -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        assertEquals("1", unread(conversations, 0));
        TextView last = row(conversations, 0).findViewById(R.id.body);
        assertEquals("你好[微笑]", last.getText().toString());
        // The single bracketed emoji token in the preview must be rendered as exactly one
        // ImageSpan, while the plain text keeps the token characters.
        assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

        row(conversations, 0).findViewById(R.id.rl_conversation_container).performClick();
        ActivityController<ChatActivity> chatC = next(main, ChatActivity.class);
        ChatActivity chat = chatC.get();
        RecyclerView messages = chat.findViewById(R.id.rv_message_list);
        // Opening the conversation shows the one message that has already arrived.
        assertEquals(1, messages.getAdapter().getItemCount());

        // 文字加表情面板里的表情
        EditText input = chat.findViewById(R.id.activity_chat_msg_et);
        input.setText("早上好");
        chat.findViewById(R.id.activity_chat_msg_face).performClick();
        // Runs 300 ms of looper time so the face panel's posted work completes before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
        GridView faces = null;
        ViewPager pager = chat.findViewById(R.id.vp_contains);
        // The pager can hold several page views; the emoji page is the grid whose first item is
        // the smile token.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && "[微笑]".equals(((ChatEmoji) ((GridView) page).getAdapter().getItem(0)).getCharacter())) {
                faces = (GridView) page;
            }
        }
        assertEquals(7, faces.getNumColumns());
        // Clicking position 0 appends that emoji's token to the text already typed.
        faces.performItemClick(null, 0, 0);
        assertEquals("早上好[微笑]", input.getText().toString());
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        // Blocks until u2 receives a message with exactly this body.
        u2.next(Message.class, m -> "早上好[微笑]".equals(m.getMessageBody()));

        // 图片
        more(chat, 0);
        // forResult returns the intent the chat started for a result, which is then answered
        // directly with receiveResult.
        Intent pick = forResult(chat);
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File photo = file("a.jpg", jpeg());
        // The photo picker's result carries the selected paths as a string list under
        // "img_select".
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_select",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // Attachments arrive as business type 1 here. Attribute 35 must begin with "image/".
        Message photoMsg = u2.next(Message.class, m -> m.getBusinessType() == 1);
        assertTrue(photoMsg.getStringAttribute(35).startsWith("image/"));

        // 文件
        more(chat, 3);
        pick = forResult(chat);
        assertEquals(FileListActivity.class.getName(), pick.getComponent().getClassName());
        // The file picker's result carries the chosen File itself under "selectFile".
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectFile", file("说明.txt", "hello".getBytes())));
        Message fileMsg = u2.next(Message.class, m -> m.getBusinessType() == 1);
        assertEquals("说明.txt", fileMsg.getStringAttribute(33));
        // Attribute 36 parses as a UUID that keys the upload on the IM server, and the stored
        // bytes must match the file's contents.
        assertArrayEquals("hello".getBytes(), StandIn.servers().getImServer().getFile(UUID.fromString(fileMsg.getStringAttribute(36))));

        // 位置：定位页按定位结果列出地点，确定后带回
        more(chat, 4);
        pick = forResult(chat);
        // Location permissions are granted before the location page is built, so it can request
        // fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.CONTROL_LOCATION_UPDATES);
        // Clears any places registered earlier, then registers one place at the same coordinates
        // as the fix below.
        PlacesGeocoder.clear();
        PlacesGeocoder.place("天安门", "北京市东城区天安门", 39.915, 116.404);
        // Built from the intent the chat sent, so that returnResult can route this page's result
        // back to the pending request.
        ActivityController<LocationActivity> locate = Robolectric.buildActivity(LocationActivity.class, pick).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setTime(System.currentTimeMillis());
        // The fix is injected into the shared LocationManager service, which the location page
        // reads as well.
        shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ListView places = locate.get().findViewById(R.id.pio_listview);
        // The list is filled asynchronously; confirming before it shows exactly two entries would
        // return nothing to select.
        StandIn.waitFor("places", 10000, () -> places.getAdapter() != null && places.getAdapter().getCount() == 2);
        locate.get().findViewById(R.id.exsys_topview_btnOk).performClick();
        returnResult(chat, pick, locate.get());
        Message locMsg = u2.next(Message.class, m -> m.getBusinessType() == 3);
        // The coordinates travel as integers scaled by one million: 39.915 becomes 39915000 and
        // 116.404 becomes 116404000.
        assertEquals(39915000, (int) locMsg.getIntAttribute(32));
        assertEquals(116404000, (int) locMsg.getIntAttribute(34));
        assertEquals("北京市东城区天安门", locMsg.getStringAttribute(33));

        // 语音：按住 1.3 秒
        recordVoice(chat, 1300);
        Message voice = u2.next(Message.class, m -> m.getBusinessType() == 1);
        assertEquals("audio/exsyschat", voice.getStringAttribute(35));
        assertEquals(1, (int) voice.getShortAttribute(32));

        // Six rows: u2's first text plus the five messages u1 sent. The view types then fix their
        // order and kind.
        StandIn.waitFor("six rows", 10000, () -> messages.getAdapter().getItemCount() == 6);
        assertArrayEquals(new int[]{1, 2, 4, 12, 11, 7}, viewTypes(messages));
        // 系统取消的按压不发，过了 60 秒上限也不发
        chat.findViewById(R.id.activity_chat_send_record_voice).performClick();
        idle();
        touch(chat.findViewById(R.id.iv_chat_record), MotionEvent.ACTION_DOWN);
        Thread.sleep(1300);
        touch(chat.findViewById(R.id.iv_chat_record), MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, chat.findViewById(R.id.activity_chat_top_record_rel).getVisibility());
        // Runs past the 60 s recording limit so any timer tied to the cancelled press fires. The
        // stored count for u2 must still be 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(6, stored("u2"));
        chat.findViewById(R.id.activity_chat_send_record_voice).performClick();
        // u2 的客户端回执把文字的状态图标变成“已送达”
        StandIn.waitFor("delivered icon", 10000, () -> {
            View statusRow = row(messages, 1);
            TextView s = statusRow.findViewById(R.id.tv_msg_time_status);
            return s.getCompoundDrawables()[2] != null
                    && shadowOf(s.getCompoundDrawables()[2]).getCreatedFromResId() == R.mipmap.exsys_msg_c2c_send;
        });
        // Destroying the chat and idling returns to the list, where the badge is gone because the
        // messages were read.
        chatC.pause().stop().destroy();
        idle();
        assertEquals("", unread(conversations, 0));

        // u2 回复文字，并把每个附件转回来
        Message text = new Message();
        text.setFrom(new PeerId("u2", ""));
        text.setTo(new PeerId("u1", ""));
        text.setMessageBody("收到[微笑]");
        long time = System.currentTimeMillis();
        for (Message m : new Message[]{text, photoMsg, fileMsg, locMsg, voice}) {
            Message reply = m.getCopy();
            // Each copy gets a new id and is addressed from u2 to u1 so it is stored as a separate
            // incoming message.
            reply.setId(UUID.randomUUID());
            reply.setFrom(new PeerId("u2", ""));
            reply.setTo(new PeerId("u1", ""));
            // Pre-incrementing gives strictly increasing arrival times, now+1 through now+5, so
            // the five replies keep this order.
            reply.setArrivedTime(++time);
            u2.send(reply);
        }
        // All five replies are unread while the chat is closed.
        StandIn.waitFor("unread replies", 10000, () -> "5".equals(unread(conversations, 0)));

        row(conversations, 0).findViewById(R.id.rl_conversation_container).performClick();
        chatC = next(main, ChatActivity.class);
        chat = chatC.get();
        RecyclerView history = chat.findViewById(R.id.rv_message_list);
        // 历史每页 10 条，下拉再取更早的
        assertEquals(10, history.getAdapter().getItemCount());
        chat.onRefresh();
        assertEquals(11, history.getAdapter().getItemCount());
        assertArrayEquals(new int[]{1, 2, 4, 12, 11, 7, 1, 3, 13, 10, 8}, viewTypes(history));

        // 收到的图片、文件、位置、语音各自打开
        row(history, 7).findViewById(R.id.iv_image).performClick();
        Intent image = shadowOf(chat).getNextStartedActivity();
        assertEquals(IncomingImageProgressActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(GXClient.getInstance().getConversationManager().findMessageByConversation(
                conversation("u2"), 7, 1).get(0).getMsgId(), image.getStringExtra("msgId"));

        // The first tap on the file row starts the download; only after it is Received does a
        // second tap open an ACTION_VIEW intent typed text/plain.
        row(history, 8).findViewById(R.id.rl_container).performClick();
        String fileId = ((ChatMsgAdapter) history.getAdapter()).getItem(8).getMsgId();
        StandIn.waitFor("file downloaded", 10000, () -> received(fileId));
        row(history, 8).findViewById(R.id.rl_container).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        row(history, 9).findViewById(R.id.fl_location_container).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(39915000, map.getIntExtra("lat", 0));
        assertEquals(116404000, map.getIntExtra("lon", 0));

        // Every media source reports a 1000 ms duration, so the player can prepare the downloaded
        // voice.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String voiceId = ((ChatMsgAdapter) history.getAdapter()).getItem(10).getMsgId();
        StandIn.waitFor("voice downloaded", 10000, () -> received(voiceId));
        // The voice must be downloaded before the tap. The 2 s idle lets playback run, after which
        // the message's played flag must equal GXAudioUtil.read().
        row(history, 10).findViewById(R.id.fl_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GXAudioUtil.read(), GXClient.getInstance().getChatManager().getMessage(voiceId).getIsPlayed());

        // 长按复制
        row(history, 6).findViewById(R.id.ll_msg_container).performLongClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("收到[微笑]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chatC.pause().stop().destroy();
        idle();
        assertEquals("", unread(conversations, 0));
    }

    // Builds a type-1 message from u2 to flow1 on the "flow-comp.inst-o1" resource, with the given
    // business type and body and the current arrival time.
    private static Message flowMessage(int businessType, String body) {
        Message m = new Message();
        m.setFrom(new PeerId("u2", ""));
        m.setTo(new PeerId("flow1", "flow-comp.inst-o1"));
        m.setMessageType(1);
        m.setBusinessType(businessType);
        m.setMessageBody(body);
        m.setArrivedTime(System.currentTimeMillis());
        return m;
    }

    // Covers group fan-out to every member, a flow started by u2 appearing under its own group row
    // with header fields and actions, running an action, deleting a flow message, a flow message
    // row, and a to-do notification opening its page.
    @Test
    public void groupMessageReachesEveryMemberAndAFlowOpensWithItsActions() throws Exception {
        // The View action is added to flow1's server data before anyone logs in, so the flow info
        // the chat loads includes it.
        Data.Flow flow = StandIn.servers().getData().flow("flow1");
        flow.actions.add(new JsonParser().parse("{\"actionName\":\"查看\",\"actionIcon\":\"Modify\",\"type\":\"View\","
                + "\"pluginId\":\"p1\",\"url\":\"index.html#leave\",\"launchOptions\":{\"arguments\":{\"id\":\"flow1\"}}}"));
        Peer u2 = Peer.login("u2");
        Peer u3 = Peer.login("u3");
        GxMainActivity main = UiSteps.main(0);
        RecyclerView conversations = main.findViewById(R.id.listView);

        Message hello = new Message();
        hello.setFrom(new PeerId("u2", ""));
        // Addressed to group g1 on the "groupchat." resource, which is what makes it a group
        // message.
        hello.setTo(new PeerId("g1", "groupchat."));
        hello.setMessageType(1);
        hello.setMessageBody("大家好");
        hello.setArrivedTime(System.currentTimeMillis());
        u2.send(hello);
        StandIn.waitFor("group row", 10000, () -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        assertEquals("项目组", ((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString());
        // A group preview is the sender's display name, a colon, then the body.
        assertEquals("李娜:大家好", ((TextView) row(conversations, 0).findViewById(R.id.body)).getText().toString());
        row(conversations, 0).findViewById(R.id.rl_conversation_container).performClick();
        ActivityController<GroupChatActivity> group = next(main, GroupChatActivity.class);
        assertEquals(1, ((RecyclerView) group.get().findViewById(R.id.rv_message_list)).getAdapter().getItemCount());
        send(group.get(), "收到");
        // Both members get the reply from the group address, and the sender field names u1.
        for (Peer member : new Peer[]{u2, u3}) {
            Message got = member.next(Message.class, m -> "收到".equals(m.getMessageBody()));
            assertEquals(new PeerId("g1", "groupchat."), got.getFrom());
            assertEquals("u1", got.getSender());
        }
        group.pause().stop().destroy();

        // 流程的发起消息：会话页出现流程分组，进去是流程，打开后有表头字段和动作
        Message init = flowMessage(4, "发起了请假申请");
        init.setStringAttribute(33, "张伟的请假申请");
        init.setStringAttribute(34, "grp-leave");
        init.setStringAttribute(35, "请假流程");
        u2.send(init);
        // The flow's group row becomes a second row and sorts above the group chat.
        StandIn.waitFor("flow group row", 10000, () -> conversations.getAdapter().getItemCount() == 2);
        assertEquals("请假流程", ((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString());
        row(conversations, 0).findViewById(R.id.rl_conversation_container).performClick();
        ActivityController<FlowChatListActivity> flows = next(main, FlowChatListActivity.class);
        RecyclerView flowList = flows.get().findViewById(R.id.recyclerView);
        assertEquals("张伟的请假申请", ((TextView) row(flowList, 0).findViewById(R.id.top_name)).getText().toString());
        row(flowList, 0).findViewById(R.id.rl_conversation_container).performClick();
        ActivityController<FlowChatActivity> flowChat = next(flows.get(), FlowChatActivity.class);
        FlowChatActivity chat = flowChat.get();
        View inputBar = chat.findViewById(R.id.activity_chat_inputBar);
        // The input bar only appears once the flow info has loaded from the server.
        StandIn.waitFor("flow info", 10000, () -> inputBar.getVisibility() == View.VISIBLE);
        assertEquals("张伟的请假申请", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = chat.findViewById(R.id.rv_message_list);
        LinearLayout header = (LinearLayout) row(rows, 0);
        // The header row is built from two label/value child views.
        assertEquals(2, header.getChildCount());
        assertEquals("请假天数:", ((TextView) header.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("家中有事", ((TextView) header.getChildAt(1).findViewById(R.id.value)).getText().toString());
        GridView ways = chat.findViewById(R.id.expand_chat_ways_main);
        // Seven items in the grid: five base items plus two actions. The tests use index 6 for the
        // added View action and index 5 for the other action.
        assertEquals(5 + 2, ways.getAdapter().getCount());

        // “查看”打开页面
        more(chat, 6);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());

        // “同意”调用服务器；流程随后结束，输入栏收起
        flow.closed = true;
        more(chat, 5);
        StandIn.waitFor("action answered", 10000, () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor("input hidden", 10000, () -> inputBar.getVisibility() == View.GONE);

        // 删掉流程里唯一的消息，只剩表头
        u2.send(flowMessage(0, "在吗"));
        StandIn.waitFor("flow text row", 10000, () -> rows.getAdapter().getItemCount() == 2);
        row(rows, 1).findViewById(R.id.ll_msg_container).performLongClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());

        // 流程里的消息发给其他参与人
        Message urge = flowMessage(6, "请尽快审批");
        urge.setStringAttribute(32, "p1");
        urge.setStringAttribute(36, "index.html#leave");
        urge.setByteAttribute(39, 1);
        urge.setByteAttribute(41, 0);
        u2.send(urge);
        StandIn.waitFor("flow message row", 10000, () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(0x11, rows.getAdapter().getItemViewType(1));

        // 待办通知：会话页的通知行列出待办，点开打开它的页面
        StandIn.servers().getImServer().sendTodo("u1", 0, "请假待审批", "李娜的请假申请", "p1", "index.html#approve");
        StandIn.waitFor("todo row", 10000, () -> conversations.getAdapter().getItemCount() == 3);
        row(conversations, 0).findViewById(R.id.rl_conversation_container).performClick();
        ActivityController<TodoNotificationListActivity> todos = next(main, TodoNotificationListActivity.class);
        RecyclerView todoList = todos.get().findViewById(R.id.recyclerView);
        assertEquals("请假待审批", ((TextView) row(todoList, 0).findViewById(R.id.top_name)).getText().toString());
        row(todoList, 0).findViewById(R.id.rl_conversation_container).performClick();
        Intent todoPage = shadowOf(todos.get()).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), todoPage.getComponent().getClassName());
    }

    // Opens the single chat with userId directly, without going through the conversations tab.
    private static ActivityController<ChatActivity> chatWith(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra(ChatActivity.MSG_OWN, userId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    // Counts the messages stored locally for the single chat with userId, giving 0 when no such
    // conversation exists yet.
    private static int stored(String userId) {
        GXConversation conversation = conversation(userId);
        return conversation == null ? 0 : GXClient.getInstance().getConversationManager().findMessageCount(conversation);
    }

    // Sends a camera photo and a recorded clip, then has u2 send the clip back, plays it, and
    // checks a second download doesn't replace the clip being played.
    @Test
    public void cameraPhotoAndRecordedVideoReachThePeerAndTheVideoPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Logs u1 in without the main screen; the test requires this call to return null.
        assertNull(StandIn.login("u1"));
        Peer u2 = Peer.login("u2");
        ChatActivity chat = chatWith("u2").get();

        // 相机把照片写到给它的路径
        more(chat, 1);
        Intent camera = forResult(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The chat names the file path in EXTRA_OUTPUT. The test writes the JPEG there itself and
        // returns RESULT_OK with no data intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg());
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(u2.next(Message.class, m -> m.getBusinessType() == 1).getStringAttribute(35).startsWith("image/"));

        // 小视频：按住录制一秒多，松开带回路径和时长
        more(chat, 2);
        Intent record = forResult(chat);
        // Built from the chat's request intent so that returnResult can deliver its result back to
        // it.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, record).setup();
        View button = video.get().findViewById(R.id.circle_view);
        touch(button, MotionEvent.ACTION_DOWN);
        // After a real 1.1 s hold, the button is drawn once onto an offscreen canvas before
        // release.
        Thread.sleep(1100);
        button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(button, MotionEvent.ACTION_UP);
        Intent recorded = shadowOf(video.get()).getResultIntent();
        // A 1.1 s hold is reported as a duration of 1 in the result, alongside the saved video
        // path.
        assertEquals(1, recorded.getIntExtra("duration", 0));
        String path = recorded.getStringExtra("videoPath");
        // Registers a frame for the recorded path at time -1, so any thumbnail taken from it gets
        // a bitmap.
        ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        returnResult(chat, record, video.get());
        Message clip = u2.next(Message.class, m -> m.getBusinessType() == 1);
        assertEquals("video/exsyschat", clip.getStringAttribute(35));
        assertEquals(1, (int) clip.getShortAttribute(32));

        Message back = clip.getCopy();
        back.setId(UUID.randomUUID());
        back.setFrom(new PeerId("u2", ""));
        back.setTo(new PeerId("u1", ""));
        // Arriving one second later keeps the returned clip after both sent rows.
        back.setArrivedTime(System.currentTimeMillis() + 1000);
        u2.send(back);
        RecyclerView messages = chat.findViewById(R.id.rv_message_list);
        StandIn.waitFor("video back", 10000, () -> messages.getAdapter().getItemCount() == 3);
        // Three rows: the photo, the sent clip and the received clip.
        assertArrayEquals(new int[]{4, 6, 5}, viewTypes(messages));
        row(messages, 2).findViewById(R.id.iv_image).performClick();
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

        // 播放页下载后播放；其间别的文件下完不换片
        ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        VideoView screen = playing.get().findViewById(R.id.videoView);
        // The player downloads before it plays, so the test polls until a path is set on the
        // VideoView.
        StandIn.waitFor("clip plays", 10000, () -> shadowOf(screen).getVideoPath() != null);
        String played = shadowOf(screen).getVideoPath();
        Message other = back.getCopy();
        other.setId(UUID.randomUUID());
        // A second clip with a different attribute 33 is downloaded while the player is open; the
        // path being played must not change.
        other.setStringAttribute(33, "other.mp4");
        u2.send(other);
        StandIn.waitFor("other clip", 10000, () -> GXClient.getInstance().getChatManager().getMessage(other.getId().toString()) != null);
        GXClient.getInstance().getChatManager().startReceiveFile(other.getId().toString());
        StandIn.waitFor("other downloaded", 10000, () -> received(other.getId().toString()));
        idle();
        assertEquals(played, shadowOf(screen).getVideoPath());
        playing.pause().stop().destroy();
    }

    @Test
    public void emptyInputAndShortVoiceSendNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(StandIn.login("u1"));
        ChatActivity chat = chatWith("u2").get();
        View sendButton = chat.findViewById(R.id.activity_chat_send_btn);
        EditText input = chat.findViewById(R.id.activity_chat_msg_et);
        input.setText("  ");
        // Two spaces are enough to keep the send button hidden.
        assertEquals(View.GONE, sendButton.getVisibility());
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        sendButton.performClick();
        // 不足 1.2 秒的录音不发
        recordVoice(chat, 300);
        idle();
        assertEquals(0, stored("u2"));
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_message_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, chat.findViewById(R.id.activity_chat_top_record_rel).getVisibility());
    }

    @Test
    public void conversationRowsArePinnedUnpinnedAndDeleted() throws Exception {
        Peer u2 = Peer.login("u2");
        Peer u3 = Peer.login("u3");
        GxMainActivity main = UiSteps.main(0);
        RecyclerView conversations = main.findViewById(R.id.listView);
        u2.sendText("u1", "一");
        StandIn.waitFor("first row", 10000, () -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        u3.sendText("u1", "二");
        StandIn.waitFor("second row on top", 10000, () -> conversations.getAdapter().getItemCount() == 2
                && "王芳".equals(((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString()));

        // Pins u2's row while it is second; it moves to the top, and its label switches to the
        // unpin text.
        row(conversations, 1).findViewById(R.id.tv_set_top).performClick();
        StandIn.waitFor("pinned on top", 10000,
                () -> "李娜".equals(((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString()));
        assertEquals("取消置顶", ((TextView) row(conversations, 0).findViewById(R.id.tv_set_top)).getText().toString());
        u3.sendText("u1", "三");
        // u3's second message raises its badge to 2, but its row stays at position 1 because the
        // other row is pinned.
        StandIn.waitFor("newer message", 10000, () -> "2".equals(unread(conversations, 1)));
        assertEquals("李娜", ((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString());

        row(conversations, 0).findViewById(R.id.tv_set_top).performClick();
        StandIn.waitFor("unpinned", 10000,
                () -> "王芳".equals(((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString()));
        assertEquals("置顶", ((TextView) row(conversations, 1).findViewById(R.id.tv_set_top)).getText().toString());

        row(conversations, 0).findViewById(R.id.tv_delete).performClick();
        idle();
        // The delete on the row only opens a dialog. Its own delete item removes the row.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        StandIn.waitFor("deleted", 10000, () -> conversations.getAdapter().getItemCount() == 1);
        assertEquals("李娜", ((TextView) row(conversations, 0).findViewById(R.id.top_name)).getText().toString());
    }

    @Test
    public void connectionBannerShowsALoginElsewhereAndItsButtonLogsOut() throws Exception {
        GxMainActivity main = UiSteps.main(0);
        // 主界面启动的重连服务
        Robolectric.buildService(ReconnectWorkerService.class).create().startCommand(0, 1);
        View banner = main.findViewById(R.id.view_connect);
        assertEquals(View.GONE, banner.getVisibility());
        Peer.login("u1");
        StandIn.waitFor("banner", 10000, () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("您的账号在另外一个设备登录，是否重新登录！",
                ((TextView) banner.findViewById(R.id.recent_top_notif_txt)).getText().toString());
        TextView button = banner.findViewById(R.id.recent_top_notif_loginbtn);
        assertEquals("重新登录", button.getText().toString());
        button.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // True only when an attachment record exists for the message and its status is Received.
    private static boolean received(String msgId) {
        GXDownloadAttachment a = GXClient.getInstance().getChatManager().getDownloadAttachment(msgId);
        return a != null && a.getStatus() == GXDownLoadFileStatus.Received;
    }

    // Looks up the single-chat conversation with this id and an empty resource.
    private static GXConversation conversation(String id) {
        return GXClient.getInstance().getConversationManager().getGXConversation(GXConversationType.SingleChat, id, "");
    }
}
