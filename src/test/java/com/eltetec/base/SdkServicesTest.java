package com.eltetec.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.h5.JsBridge;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.service.GXConversationManager;
import com.eltetec.app.widget.message.SimpleMessageListener;
import com.eltetec.base.db.entity.GXImLocation;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.base.db.entity.GXTodoNotificationEntity;
import com.eltetec.base.trace.TraceService;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.dto.GeoTraceItem;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK services against the stand-in server, as the app joins them after login.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    private static GXClient client() {
        return GXClient.getInstance();
    }

    private static GXService service() {
        return GXClient.getInstance().getGxService();
    }

    /**
     * Waits until the contact list is non-empty and exactly one group exists, so each test starts
     * after the login-time lists are stored. A test that expects another contact set must change
     * server data before calling this.
     */
    private static void loginU1() {
        assertNull(StandIn.login("u1"));
        StandIn.waitFor("contacts and groups", 10000, () -> !client().getContactManager().findAllContact().isEmpty()
                && client().getGroupManager().findAllGroups().size() == 1);
    }

    /**
     * Group conversations are looked up with the suffix groupchat. and all others with an empty
     * string, matching the PeerId domains the messages use.
     */
    private static GXConversation conversation(GXConversationType type, String id) {
        return client().getConversationManager().getGXConversation(type, id, type == GXConversationType.GroupChat ? "groupchat." : "");
    }

    /**
     * Builds a text to group g1 in the groupchat. domain, with message type 1 and the current time
     * as arrival time.
     */
    private static Message groupText(String from, String text) {
        Message m = new Message();
        m.setFrom(new PeerId(from, ""));
        m.setTo(new PeerId("g1", "groupchat."));
        m.setMessageType(1);
        m.setMessageBody(text);
        m.setArrivedTime(System.currentTimeMillis());
        return m;
    }

    @Test
    public void incomingMessagesMakeConversationsWithUnreadCounts() throws Exception {
        loginU1();
        GXConversationManager manager = client().getConversationManager();
        AtomicInteger changes = new AtomicInteger();
        // The listener only counts calls. The test later requires at least one call, not an exact
        // number.
        manager.addGXConversationListener(changes::incrementAndGet);
        Peer u2 = Peer.login("u2");

        u2.sendText("u1", "一");
        u2.sendText("u1", "二");
        // Two texts from u2 make a single-chat conversation with unread 2. Its title is u2's
        // contact name and its content is the latest text.
        StandIn.waitFor("single chat", 10000, () -> {
            GXConversation c = conversation(GXConversationType.SingleChat, "u2");
            return c != null && c.getUnreadMsgCount() == 2;
        });
        GXConversation single = conversation(GXConversationType.SingleChat, "u2");
        assertEquals("李娜", single.getTitle());
        assertEquals("二", single.getContent());

        u2.send(groupText("u2", "大家好"));
        StandIn.waitFor("group chat", 10000, () -> conversation(GXConversationType.GroupChat, "g1") != null);
        GXConversation group = conversation(GXConversationType.GroupChat, "g1");
        assertEquals(1, group.getUnreadMsgCount());
        assertEquals("项目组", group.getTitle());
        // Group content puts the sender's contact name and a colon before the text: 李娜 + : + 大家好.
        assertEquals("李娜:大家好", group.getContent());
        assertEquals(2, manager.findAllConversation(0, 20).size());
        assertTrue(changes.get() > 0);

        // 自己发出的消息更新会话内容，不计未读
        client().getChatManager().sendTextMessage(single, "好的");
        // Unread is read only after the content has changed to 好的, so the count is taken after the
        // own message was handled.
        StandIn.waitFor("own message in conversation", 10000,
                () -> "好的".equals(conversation(GXConversationType.SingleChat, "u2").getContent()));
        assertEquals(2, conversation(GXConversationType.SingleChat, "u2").getUnreadMsgCount());

        // clearConversationUnread takes effect at once and is checked without polling. A new text
        // then counts up from 0 to 1.
        manager.clearConversationUnread(single);
        assertEquals(0, conversation(GXConversationType.SingleChat, "u2").getUnreadMsgCount());
        u2.sendText("u1", "三");
        StandIn.waitFor("unread again", 10000,
                () -> conversation(GXConversationType.SingleChat, "u2").getUnreadMsgCount() == 1);

        // 置顶的会话排在前面
        manager.stickConversation(group);
        // Sticking g1 puts it first with isTop 1, even though u2's chat holds the latest message.
        // Unsticking puts u2 back on top, and the call with (0, 1) shows that the second argument
        // limits the row count.
        assertEquals("g1", manager.findAllConversation(0, 20).get(0).getId());
        assertEquals(1, manager.findAllConversation(0, 20).get(0).getIsTop());
        manager.cancelStickConversation(group);
        assertEquals("u2", manager.findAllConversation(0, 20).get(0).getId());
        assertEquals(1, manager.findAllConversation(0, 1).size());

        // Removing the single chat leaves only g1. Removing g1 through the conversation service
        // then empties the list.
        manager.removeConversation(single);
        assertNull(conversation(GXConversationType.SingleChat, "u2"));
        assertEquals(1, manager.findAllConversation(0, 20).size());
        // 群被解散时其会话一并删除
        service().getConversationService().removeRecentGroupChat("g1");
        assertEquals(0, manager.findAllConversation(0, 20).size());
        u2.close();
    }

    /**
     * A flow's init message (business type 4) names its group (attributes 34, 35): the flow's
     * chat is filed under the group, whose row is the one in the top list.
     */
    @Test
    public void flowChatsAreFiledUnderTheirGroup() throws Exception {
        loginU1();
        Peer u2 = Peer.login("u2");
        Message init = new Message();
        init.setFrom(new PeerId("u2", ""));
        init.setTo(new PeerId("flow1", "flow-comp.inst-o1"));
        init.setMessageType(1);
        init.setBusinessType(4);
        init.setMessageBody("发起了请假申请");
        // String attribute 33 becomes the flow conversation's title.
        init.setStringAttribute(33, "张伟的请假申请");
        init.setStringAttribute(34, "grp-leave");
        init.setStringAttribute(35, "请假流程");
        init.setArrivedTime(System.currentTimeMillis());
        u2.send(init);
        GXConversationManager manager = client().getConversationManager();
        // The top list holds one row, the WorkflowTopChat for grp-leave. The flow itself is
        // reached only through findAllConversationToWorkFlow with that group id.
        StandIn.waitFor("flow group row", 10000, () -> manager.findAllConversation(0, 20).size() == 1);
        GXConversation flow = manager.findAllConversationToWorkFlow("grp-leave", 0, 20).get(0);
        assertEquals(GXConversationType.WorkflowChat, flow.getType());
        assertEquals("flow1", flow.getId());
        assertEquals("张伟的请假申请", flow.getTitle());
        List<GXConversation> top = manager.findAllConversation(0, 20);
        assertEquals(1, top.size());
        assertEquals(GXConversationType.WorkflowTopChat, top.get(0).getType());
        assertEquals("grp-leave", top.get(0).getId());
        assertEquals("请假流程", top.get(0).getTitle());

        Message text = new Message();
        text.setFrom(new PeerId("u2", ""));
        text.setTo(new PeerId("flow1", "flow-comp.inst-o1"));
        text.setMessageType(1);
        // A business-type 6 text to the same flow lands in the same conversation. Unread reaches 2
        // on both the top row and the flow, the title from the init message stays, and the content
        // becomes the sender name, a colon and the text.
        text.setBusinessType(6);
        text.setMessageBody("请尽快审批");
        text.setArrivedTime(System.currentTimeMillis());
        u2.send(text);
        StandIn.waitFor("second flow message", 10000,
                () -> manager.findAllConversation(0, 20).get(0).getUnreadMsgCount() == 2);
        flow = manager.findAllConversationToWorkFlow("grp-leave", 0, 20).get(0);
        assertEquals(2, flow.getUnreadMsgCount());
        assertEquals("张伟的请假申请", flow.getTitle());
        assertEquals("李娜:请尽快审批", flow.getContent());
        u2.close();
    }

    @Test
    public void contactAndGroupNotificationsChangeTheLocalLists() throws Exception {
        Data data = StandIn.servers().getData();
        // The friendship between u1 and u3 is removed on both sides before login, so u3 is absent
        // locally and the friend request below can be observed.
        data.user("u1").contacts.remove("u3");
        data.user("u3").contacts.remove("u1");
        loginU1();
        assertNull(client().getContactManager().getContact("u3"));
        AtomicReference<GXFriendApply> request = new AtomicReference<>();
        AtomicInteger groupsChanged = new AtomicInteger();
        // Only onFriendRequest records anything. The other callbacks are left empty because only
        // the request path is checked.
        client().getContactManager().addContactListener(new GXContactListener() {
            public void onContactChanged() {
            }

            public void onFriendRequest(GXFriendApply apply) {
                request.set(apply);
            }

            public void onFriendRefused(GXFriendApply apply) {
            }

            public void onFriendApproved(GXFriendApply apply) {
            }
        });
        client().getGroupManager().addGroupListener(new GXGroupListener() {
            public void onGroupsChanged() {
                groupsChanged.incrementAndGet();
            }

            public void onGroupApply(GXGroupApply gxGroupApply) {
            }
        });

        Peer u3 = Peer.login("u3");
        // Command 51 from u3 carries u1 in attribute 1 and the remark in attribute 2, which later
        // appears as the stored apply's remark.
        Command apply = new Command();
        apply.setFrom(new PeerId("u3", ""));
        apply.setTo(new PeerId("", ""));
        apply.setCommandId(51);
        apply.setStringAttribute(1, "u1");
        apply.setStringAttribute(2, "我是王芳");
        apply.setByteAttribute(3, 4);
        apply.setStringAttribute(4, "");
        u3.send(apply);
        StandIn.waitFor("friend request", 10000, () -> request.get() != null);
        assertEquals("u3", request.get().getUserId());
        List<GXFriendApply> applies = client().getContactManager().findAllFriendsApply();
        assertEquals(1, applies.size());
        assertEquals("我是王芳", applies.get(0).getRemark());

        // Command 11 carries the string 新项目组 in attribute 1, org o1 in attribute 4, and in
        // attribute 6 a PacketBuffer string array holding u1. Receiving it must bring u1's group
        // count to 2 and fire onGroupsChanged.
        Command create = new Command();
        create.setFrom(new PeerId("u3", ""));
        create.setTo(new PeerId("", ""));
        create.setCommandId(11);
        create.setStringAttribute(1, "新项目组");
        create.setStringAttribute(2, "");
        create.setByteAttribute(3, 3);
        create.setStringAttribute(4, "o1");
        create.setBoolAttribute(5, false);
        PacketBuffer members = new PacketBuffer();
        members.writeStringArray(new String[]{"u1"});
        create.setByteArrayAttribute(6, members.toByteArray());
        u3.send(create);
        StandIn.waitFor("new group", 10000, () -> client().getGroupManager().findAllGroups().size() == 2);
        StandIn.waitFor("group listener", 5000, () -> groupsChanged.get() > 0);
        u3.close();
    }

    @Test
    public void todoNotificationIsStoredAndOpensItsPage() {
        loginU1();
        StandIn.servers().getImServer().sendTodo("u1", 0, "请假待审批", "李娜的请假申请", "p1", "index.html#approve");
        // 汇总行在待办行之后保存
        StandIn.waitFor("todo conversation", 10000,
                () -> client().getConversationManager().findAllConversation(0, 20).size() == 1);
        GXConversation top = client().getConversationManager().findAllConversation(0, 20).get(0);
        assertEquals(GXConversationType.TodoNotificationTop, top.getType());
        assertEquals("请假待审批", top.getContent());
        assertEquals(1, top.getUnreadMsgCount());
        GXConversation todo = client().getConversationManager().findAllConversationToWorkFlow(
                GXConversationType.TodoNotificationTop.name(), 0, 20).get(0);
        assertEquals("请假待审批", todo.getTitle());
        assertEquals("李娜的请假申请", todo.getContent());
        assertEquals("p1", todoEntity(todo.getId()).getPluginId());

        Application app = RuntimeEnvironment.getApplication();
        service().getTodoNotificationService().open(todo.getId());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), started.getComponent().getClassName());
        GXH5PageParams page = (GXH5PageParams) started.getSerializableExtra(WebAppActivity.H5_PAGE_PARAMS);
        assertEquals("index.html#approve", page.getUrl());
        assertEquals("p1", page.getPluginId());
        assertEquals("o1", page.getOrgId());
        assertEquals("inst-o1", page.getInstanceId());
        assertEquals("{}", page.getLaunchOptions());

        // alterType 1 opens the page at once
        StandIn.servers().getImServer().sendTodo("u1", 1, "会议通知", "三点开会", "p1", "index.html#notice");
        StandIn.waitFor("popup", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        page = (GXH5PageParams) shadowOf(app).getNextStartedActivity().getSerializableExtra(WebAppActivity.H5_PAGE_PARAMS);
        assertEquals("index.html#notice", page.getUrl());
        assertEquals(2, client().getConversationManager().findAllConversation(0, 20).get(0).getUnreadMsgCount());
    }

    @Test
    public void traceStoresLocationFixesAndUploadsThem() throws Exception {
        loginU1();
        Application app = RuntimeEnvironment.getApplication();
        JsBridge bridge = new JsBridge(client(), null);
        // startTrace takes the session JSON and returns true. It only requests TraceService, and
        // Robolectric records that request without starting anything, so the test builds the
        // service from the recorded intent and runs startCommand itself.
        assertTrue(bridge.startTrace("{\"orgId\":\"o1\",\"instance\":\"inst-o1\",\"plugInId\":\"p1\","
                + "\"className\":\"geoTraceHandler\",\"methodName\":\"upload\",\"intervalTime\":10,\"isClosed\":0}"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TraceService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(TraceService.class, start).create().startCommand(0, 1);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.234567);
        fix.setLongitude(121.456789);
        fix.setAccuracy(12.5f);
        fix.setTime(System.currentTimeMillis());
        // One simulated GPS fix must produce one GXImLocation row whose meterId is the session id,
        // which ties stored points to their session.
        shadowOf(lm).simulateLocation(fix);
        StandIn.waitFor("stored fix", 5000, () -> count(GXImLocation.class) == 1);
        GXImLocation stored = service().getEntityService().query(GXImLocation.class, null, null, null).get(0);
        assertEquals(31.234567, stored.getLatitude(), 1e-9);
        GXImTraceSession session = client().getTraceManager().getTraceSessionList().get(0);
        assertEquals(session.getSessionId(), stored.getMeterId());

        // Stopping the trace must upload the stored point. On the server it arrives as integers:
        // 31.234567 × 1,000,000 = 31234567 for latitude and 12.5 × 100 = 1250 for accuracy, with
        // the session id as a UUID. The session list then empties, and the row's WAS_SYNC flag
        // turns 1.
        bridge.stopTrace(session.getSessionId());
        StandIn.waitFor("points on the server", 10000,
                () -> StandIn.servers().getImServer().getTracePoints("u1").size() == 1);
        GeoTraceItem item = StandIn.servers().getImServer().getTracePoints("u1").get(0);
        assertEquals(UUID.fromString(session.getSessionId()), item.getTraceSessionId());
        assertEquals(31234567, item.getLatitude());
        assertEquals(1250, item.getAccuracy());
        assertTrue(client().getTraceManager().getTraceSessionList().isEmpty());
        StandIn.waitFor("marked synced", 5000, () -> countWhere(GXImLocation.class, "WAS_SYNC", 1) == 1);
    }

    @Test
    public void syncRequestWithAFileReachesTheServer() throws Exception {
        loginU1();
        // A small UTF-8 file in the cache directory is the attachment. Its path goes into
        // filePaths, and fileMethodName names the file call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "leave.txt");
        Files.write(file.toPath(), "请假单附件".getBytes("UTF-8"));
        new JsBridge(client(), null).sendSyncRequest("{\"beanName\":\"leave\",\"methodName\":\"save\","
                + "\"orgId\":\"o1\",\"pluginId\":\"p1\",\"filePaths\":[\"" + file.getAbsolutePath() + "\"],"
                + "\"fileMethodName\":\"attach\",\"requestParams\":{\"days\":2},\"fileParams\":{\"kind\":\"leave\"}}");
        // Success is polled for up to 15000 ms. The stored request keeps requestParams as the JSON
        // string {"days":2} in params. Its fileTaskId, read as a UUID, names the uploaded bytes on
        // the server, and they must decode back to the same text.
        StandIn.waitFor("request done", 15000, () -> countWhere(GXSyncRequest.class, GXSyncRequest.SUCCESS, 1) == 1);
        GXSyncRequest done = service().getEntityService().query(GXSyncRequest.class, null, null, null).get(0);
        assertEquals("save", done.getMethodName());
        assertEquals("{\"days\":2}", done.getParams());
        StandIn.waitFor("file on the server", 15000,
                () -> StandIn.servers().getImServer().getFile(UUID.fromString(done.getFileTaskId())) != null);
        assertEquals("请假单附件", new String(StandIn.servers().getImServer().getFile(UUID.fromString(done.getFileTaskId())), "UTF-8"));

        // 业务调用失败（返回 success:false）时记为失败
        new JsBridge(client(), null).sendSyncRequest("{\"id\":\"r-refused\",\"beanName\":\"user\","
                + "\"methodName\":\"getUserFunctions\",\"orgId\":\"o9\",\"requestParams\":{\"orgId\":\"o9\"}}");
        StandIn.waitFor("request refused", 15000, () -> countWhere(GXSyncRequest.class, GXSyncRequest.FAILED_COUNT, 1) == 1);
        GXSyncRequest refused = service().getEntityService().get(GXSyncRequest.class, "r-refused");
        assertEquals(Boolean.FALSE, refused.isSuccess());
    }

    /**
     * With no conversation open, a message raises a system notification; clearing it (its delete
     * intent) resets the count, so the next message notifies at once without "(2条)".
     */
    @Test
    public void messageNotificationAndItsDeleteIntent() throws Exception {
        loginU1();
        Peer u2 = Peer.login("u2");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        u2.sendText("u1", "在吗");
        // With no current conversation, one text gives one notification. Its title is the sender's
        // contact name, its text is the message, and the channel GXOptions.CHANNEL_ID must exist.
        StandIn.waitFor("notification", 10000, () -> shadow.size() == 1);
        android.app.Notification n = shadow.getAllNotifications().get(0);
        assertEquals("李娜", shadowOf(n).getContentTitle().toString());
        assertEquals("在吗", shadowOf(n).getContentText().toString());
        assertNotNull(nm.getNotificationChannel(GXOptions.CHANNEL_ID));

        n.deleteIntent.send();
        // Idling the main looper delivers the delete intent before the next message arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // 正在查看该会话时不提醒
        GXConversation single = conversation(GXConversationType.SingleChat, "u2");
        // While u2's chat is current, the listener below fires only after notification handling.
        // Once it has counted one message, the notification is known to be unchanged and still
        // shows 在吗.
        client().getConversationManager().setCurConversation(single);
        AtomicInteger received = new AtomicInteger();
        // 收到消息的事件在通知处理之后发出
        client().getChatManager().addMessageListener(new SimpleMessageListener() {
            @Override
            public void onReceiveMessage(GXMessage message) {
                received.incrementAndGet();
            }
        });
        u2.sendText("u1", "看到了");
        StandIn.waitFor("message while open", 10000, () -> received.get() == 1);
        assertEquals("在吗", String.valueOf(shadowOf(shadow.getAllNotifications().get(0)).getContentText()));
        client().getConversationManager().removeCurConversation();
        // With no current conversation again, the next text replaces the notification content with
        // 有事找你, since the delete intent reset the count.
        u2.sendText("u1", "有事找你");
        StandIn.waitFor("second notification", 10000, () -> "有事找你".equals(
                String.valueOf(shadowOf(shadow.getAllNotifications().get(0)).getContentText())));
        u2.close();
    }

    /**
     * Wraps the checked exception of get in an AssertionError, so the lookup can be used in
     * assertions without a throws clause.
     */
    private static GXTodoNotificationEntity todoEntity(String id) {
        try {
            return service().getEntityService().get(GXTodoNotificationEntity.class, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int count(Class<?> clz) {
        return countWhere(clz, null, null);
    }

    /**
     * A null column counts every row of the class that is visible to the current user and site.
     * Otherwise toWhereClause builds a one-placeholder condition, and value is bound to it.
     * Checked exceptions become AssertionError so that waitFor predicates can call this method.
     */
    private static int countWhere(Class<?> clz, String column, Object value) {
        try {
            return column == null ? service().getEntityService().count(clz, null, null)
                    : service().getEntityService().count(clz, QueryWhereUtil.toWhereClause(column), new Object[]{value});
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
