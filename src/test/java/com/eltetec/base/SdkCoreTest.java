/*
 * Robolectric tests for the SDK core that GXClient exposes after application start. They cover the
 * managers and database schema, the login-time zipped lists turned into contact, group and org
 * rows, and notification handling that runs once per notification. They also cover the entity ORM
 * with its user and site scoping, and JSON parsing into entity beans. Most tests reach internals
 * through service(), the GXService inside the GXClient singleton, and some change shared state
 * such as the current user or login site in a fixed order. Tests that log in use StandIn.login and
 * poll with StandIn.waitFor, because the lists arrive asynchronously.
 */
package com.eltetec.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.JsonParse;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.InitSqls;
import com.eltetec.base.db.entity.GXImTraceSession;
import com.eltetec.base.db.entity.GXSyncRequest;
import com.eltetec.base.db.entity.GXTodoNotificationEntity;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.nenum.ContactType;
import com.eltetec.im.protocol.dto.notifyinfo.ContactNoticeInfo;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK as GXApplication starts it: database, managers, the ORM, and the zipped and JSON
 * payloads its callers hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Each call goes through getInstance, so tests reach the service of the client the application
     * start built, without holding it in a field.
     */
    private static GXService service() {
        return GXClient.getInstance().getGxService();
    }

    @Test
    public void appStartInitialisesTheSdk() {
        // No login has happened in this test, so every manager must already exist, yet there is no
        // user info and isUserLogin is false.
        GXClient client = GXClient.getInstance();
        assertNotNull(client.getContactManager());
        assertNotNull(client.getGroupManager());
        assertNotNull(client.getConversationManager());
        assertNotNull(client.getChatManager());
        assertNotNull(client.getPluginsManager());
        assertNotNull(client.getFlowManager());
        assertNotNull(client.getTraceManager());
        assertNotNull(client.getMsgNotificationUtil());
        assertNull(client.getUserInfoManager().getUserInfo());
        assertFalse(client.isUserLogin());

        // The expected table set is derived from InitSqls rather than written out. The first
        // CREATE TABLE name of every statement in every INITIAL_SQL entry is collected; statements
        // without a match add nothing, and repeated names collapse in the set.
        Set<String> schema = new HashSet<>();
        // The pattern is case-sensitive and \w+ stops at the first non-word character, so a name
        // followed by a space or a parenthesis is captured without it.
        Pattern create = Pattern.compile("CREATE TABLE\\s+(\\w+)");
        for (String[] sqls : InitSqls.INITIAL_SQL.values()) {
            for (String sql : sqls) {
                Matcher m = create.matcher(sql);
                if (m.find()) {
                    schema.add(m.group(1));
                }
            }
        }
        // The database file behind the entity service must be named guanxinsdk.db. Its actual
        // tables are read from sqlite_master, which may also list tables outside the schema, so
        // the check below is containsAll rather than equality.
        SQLiteDatabase db = service().getEntityService().getDb().getReadableDatabase();
        assertEquals("guanxinsdk.db", new java.io.File(db.getPath()).getName());
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // Twenty-two distinct names are expected, so adding or removing a CREATE TABLE in InitSqls
        // changes this number.
        assertEquals(22, schema.size());
        assertTrue("missing " + schema + " in " + tables, tables.containsAll(schema));
    }

    /**
     * The lists the server sends at login arrive zipped (11, 31, 51); a later zipped contact
     * list (12) adds to them, and the same notification id is handled once.
     */
    @Test
    public void zippedListsBecomeLocalContactsGroupsAndOrgs() throws Exception {
        // login must return null. The lists then arrive asynchronously, so the contact count is
        // polled for up to 10000 ms until it reaches 2.
        assertNull(StandIn.login("u1"));
        GXClient client = GXClient.getInstance();
        StandIn.waitFor("contacts", 10000, () -> client.getContactManager().findAllContact().size() == 2);
        List<GXContact> contacts = client.getContactManager().findAllContact();
        // HEAD_LETTER 顺序：李娜 L，王芳 W
        assertEquals("u2", contacts.get(0).getUserId());
        assertEquals("李娜", contacts.get(0).getUserName());
        assertEquals("L", contacts.get(0).getHeadLetter());
        // Department name and org id from the zipped list reach the local contact unchanged.
        assertEquals("研发部", contacts.get(0).getDepartmentName());
        assertEquals("o1", contacts.get(0).getOrgID());
        assertEquals("u3", contacts.get(1).getUserId());
        StandIn.waitFor("groups", 10000, () -> client.getGroupManager().findAllGroups().size() == 1);
        GXGroup g = client.getGroupManager().findAllGroups().get(0);
        assertEquals("项目组", g.getName());
        assertEquals(3, client.getGroupManager().findGXGroupMember("g1").size());
        // The org looked up by id and instance must come back with instance inst-o1, as stored
        // from the org list.
        assertEquals("inst-o1", client.getUserInfoManager().getOrganizationById("o1", "inst-o1").getInstance());

        ContactNoticeInfo info = new ContactNoticeInfo();
        info.setUserId("u9");
        info.setName("赵六");
        info.setType(ContactType.INNER_FRIEND);
        info.setDeptId("");
        info.setDeptName("");
        info.setEmail("");
        info.setMobile("");
        info.setOrgId("");
        info.setOrgName("");
        Notification n = new Notification();
        n.setFrom(new PeerId("", ""));
        n.setTo(new PeerId("u1"));
        n.setType(12);
        // The payload follows the server's form: a one-element ContactNoticeInfo list is encoded
        // into a PacketBuffer, gzipped with AttributeSupport, and stored as byte-array attribute 1
        // of a type-12 notification to u1.
        n.setByteArrayAttribute(1, AttributeSupport.gzip(
                CodecableDtoUtils.encode(new PacketBuffer(), Collections.singletonList(info))));
        // Handling runs asynchronously, so the new contact is polled for. The SDK derives its head
        // letter from the name, giving Z for 赵六.
        service().getNotificationService().processNotification(n);
        StandIn.waitFor("added contact", 5000, () -> client.getContactManager().getContact("u9") != null);
        assertEquals("赵六", client.getContactManager().getContactName("u9"));
        assertEquals("Z", client.getContactManager().getContact("u9").getHeadLetter());

        // 同一通知只处理一次（处理器不再运行）
        service().getContactService().removeContact("u9");
        service().getNotificationService().processNotification(n);
        assertNull(client.getContactManager().getContact("u9"));
    }

    /**
     * Leaving an org (notification 53) drops its groups and their members for this user. The
     * group info the server sends has no org id, so the test marks g1 as o1's.
     */
    @Test
    public void leavingAnOrgDropsItsGroupsAndMembers() throws Exception {
        assertNull(StandIn.login("u1"));
        GXClient client = GXClient.getInstance();
        // Membership of g1 is awaited first, so the leave notification has member rows to delete.
        StandIn.waitFor("members", 10000, () -> client.getGroupManager().findGXGroupMember("g1").size() == 3);
        SQLiteDatabase db = service().getEntityService().getDb().getWritableDatabase();
        // Without this update, the notification for o1 matches no group, and both assertions below
        // fail.
        db.execSQL("UPDATE GX_GROUP_INFO SET ORG_ID = ? WHERE GROUP_ID = ?", new Object[]{"o1", "g1"});
        Notification n = new Notification();
        n.setFrom(new PeerId("", ""));
        n.setTo(new PeerId("u1"));
        n.setType(53);
        n.setStringAttribute(1, "o1");
        // String attribute 1 names the org. The checks follow without polling, so removal must be
        // complete when processNotification returns.
        service().getNotificationService().processNotification(n);

        assertTrue(client.getGroupManager().findAllGroups().isEmpty());
        // Only u1's own membership row in g1 is counted, straight from GX_GROUP_MEMBER. Zero means
        // that row was dropped along with the group.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM GX_GROUP_MEMBER WHERE GROUP_ID = ? AND UID = ?",
                new String[]{"g1", "u1"});
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    /**
     * Every column type the entities use survives persist and get; rows belong to the user and
     * site that wrote them.
     */
    @Test
    public void ormRoundTripAndUserSiteFilter() throws Exception {
        // The user and login site are set before any write, because rows persisted afterwards
        // belong to u1 and site-a, and the last part of the test switches both away and back.
        GXUserInfo u1 = new GXUserInfo();
        u1.setUserId("u1");
        service().getUserService().setUserInfo(u1);
        service().getUserService().setLoginSite("site-a");
        GXEntityService es = service().getEntityService();

        GXTodoNotificationEntity todo = new GXTodoNotificationEntity();
        todo.setNotificationId("n1");
        todo.setAlterType(1);
        todo.setTitle("请假审批");
        todo.setUrl("index.html#approve");
        // The time 1500000000123 has a non-zero millisecond part, so reading back exactly this
        // value shows the Date column keeps milliseconds.
        todo.setSendTime(new Date(1500000000123L));
        es.persist(todo);
        GXTodoNotificationEntity got = es.get(GXTodoNotificationEntity.class, "n1");
        assertEquals(Integer.valueOf(1), got.getAlterType());
        assertEquals("请假审批", got.getTitle());
        assertEquals("index.html#approve", got.getUrl());
        assertEquals(1500000000123L, got.getSendTime().getTime());
        // Content was never set, so it must read back as null, not as an empty string.
        assertNull(got.getContent());
        // toWhereClause builds a condition on TITLE whose single placeholder is bound to 請假審批's
        // stored text 请假审批, and exactly one row must match.
        assertEquals(1, es.query(GXTodoNotificationEntity.class,
                QueryWhereUtil.toWhereClause(GXTodoNotificationEntity.TITLE), new Object[]{"请假审批"}, null).size());

        GXSyncRequest request = new GXSyncRequest();
        request.setId("r1");
        // Both boolean columns are set true. A count of 0 with SUCCESS bound to 0 shows the stored
        // value is not 0.
        request.setSuccess(true);
        request.setMultiFile(true);
        es.persist(request);
        GXSyncRequest r = es.get(GXSyncRequest.class, "r1");
        assertTrue(r.isSuccess());
        assertTrue(r.isMultiFile());
        assertEquals(0, es.count(GXSyncRequest.class, QueryWhereUtil.toWhereClause(GXSyncRequest.SUCCESS), new Object[]{0}));

        GXUserInfo u2 = new GXUserInfo();
        u2.setUserId("u2");
        // Switching the user to u2 hides u1's row: get returns null and an unfiltered count is 0.
        // Restoring u1 with site-b hides it again. Only the original pair, u1 and site-a, brings
        // it back.
        service().getUserService().setUserInfo(u2);
        assertNull(es.get(GXTodoNotificationEntity.class, "n1"));
        assertEquals(0, es.count(GXTodoNotificationEntity.class, null, null));
        service().getUserService().setUserInfo(u1);
        service().getUserService().setLoginSite("site-b");
        assertNull(es.get(GXTodoNotificationEntity.class, "n1"));
        service().getUserService().setLoginSite("site-a");
        assertNotNull(es.get(GXTodoNotificationEntity.class, "n1"));
    }

    /**
     * The JSON the web pages pass to startTrace and sendSyncRequest, and a trace session as
     * TraceService writes it and the uploader reads it back.
     */
    @Test
    public void jsonOfTheCallersParsesByFieldName() {
        // JSON keys bind to bean fields by name, and intervalTime 30 arrives as the int 30.
        GXImTraceSession session = JsonParse.parseBean("{\"orgId\":\"o1\",\"instance\":\"inst-o1\","
                + "\"plugInId\":\"p1\",\"className\":\"geoTraceHandler\",\"methodName\":\"upload\","
                + "\"intervalTime\":30,\"isClosed\":0}", GXImTraceSession.class);
        assertEquals("o1", session.getOrgId());
        assertEquals("inst-o1", session.getInstance());
        assertEquals("p1", session.getPlugInId());
        assertEquals("geoTraceHandler", session.getClassName());
        assertEquals(30, session.getIntervalTime());
        // A sessionId set after parsing must survive a toJson and parseBean round trip, together
        // with the methodName from the original JSON.
        session.setSessionId("s1");
        GXImTraceSession back = JsonParse.parseBean(JsonParse.toJson(session), GXImTraceSession.class);
        assertEquals("s1", back.getSessionId());
        assertEquals("upload", back.getMethodName());
        // A one-element list serialised with toJson must parse back as a one-element array.
        assertEquals(1, JsonParse.parseArray(JsonParse.toJson(Collections.singletonList(session))).size());

        GXSyncRequest request = JsonParse.parseBean("{\"beanName\":\"leave\",\"methodName\":\"save\","
                + "\"orgId\":\"o1\",\"filePaths\":[\"/a.jpg\",\"/b.jpg\"],\"fileMethodName\":\"upload\","
                + "\"requestParams\":{\"days\":2}}", GXSyncRequest.class);
        assertEquals("leave", request.getBeanName());
        // filePaths becomes a list of the two paths in order. requestParams does not fill
        // getParams through plain parseBean, so params stays null here.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("/a.jpg", "/b.jpg")), request.getFilePaths());
        assertNull(request.getParams());

        // Malformed or empty input gives null rather than an exception, so callers must check the
        // result for null.
        assertNull(JsonParse.parseBean("not json", GXSyncRequest.class));
        assertNull(JsonParse.parseBean("", GXSyncRequest.class));
    }
}
