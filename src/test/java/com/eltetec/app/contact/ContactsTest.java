package com.eltetec.app.contact;

import static com.eltetec.app.chat.UiSteps.addUser;
import static com.eltetec.app.chat.UiSteps.forResult;
import static com.eltetec.app.chat.UiSteps.idle;
import static com.eltetec.app.chat.UiSteps.next;
import static com.eltetec.app.chat.UiSteps.returnResult;
import static com.eltetec.app.chat.UiSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.view.qrcode.CaptureActivity;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.R;
import com.eltetec.app.Screens;
import com.eltetec.app.chat.UiSteps;
import com.eltetec.app.chat.groupchat.ChooseMemberActivity;
import com.eltetec.app.chat.groupchat.CreateGroupActivity;
import com.eltetec.app.chat.groupchat.GroupChatActivity;
import com.eltetec.app.chat.groupchat.GroupDetailActivity;
import com.eltetec.app.chat.groupchat.GroupListActivity;
import com.eltetec.app.chat.groupchat.GroupMemberActivity;
import com.eltetec.app.chat.groupchat.PersonalGroupMemberActivity;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.contact.ui.ContactAddActivity;
import com.eltetec.app.contact.ui.ContactApplyAddDetialActivity;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.contact.ui.ContactMoreActivity;
import com.eltetec.app.contact.ui.GroupAddDetailActivity;
import com.eltetec.app.contact.ui.GroupInviteJoinDetailActivity;
import com.eltetec.app.contact.ui.NewContactActivity;
import com.eltetec.app.contact.ui.QRCodeActivity;
import com.eltetec.app.main.ContactFragment;
import com.eltetec.app.main.GxMainActivity;
import com.eltetec.app.me.PersonalInfoActivity;
import com.eltetec.app.widget.LetterListView;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.stubs.server.Data;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contacts tab, friend requests, contact removal, groups and the QR code against the stand-in
 * servers: the app is u1, the other users are peers on their own connections.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Reads the text of a row's child view by id. The cast throws if that id names a view that is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a bare command with the given id. The sender is the user id with an empty second
     * part, and the receiver is empty on both parts; callers add the attributes.
     */
    private static Command command(String from, int id) {
        Command c = new Command();
        c.setFrom(new PeerId(from, ""));
        c.setTo(new PeerId("", ""));
        c.setCommandId(id);
        return c;
    }

    /**
     * Command 51 from the given user, carrying u1 in attribute 1, the remark in attribute 2, byte
     * 4 in attribute 3 and an empty attribute 4. The test sends it from u3 and x1 and then expects
     * their rows, remark included, in the new-friends list.
     */
    private static Command friendRequest(String from, String remark) {
        Command c = command(from, 51);
        c.setStringAttribute(1, "u1");
        c.setStringAttribute(2, remark);
        c.setByteAttribute(3, 4);
        c.setStringAttribute(4, "");
        return c;
    }

    /**
     * Position 0 of this list is a header row holding the search box and the new-friend and group
     * entries, so contacts start at position 1.
     */
    private static RecyclerView contactsTab(GxMainActivity main) {
        return main.findViewById(R.id.rv_contacts);
    }

    /**
     * The listed names; null when a contact change replaced the list while it was read.
     */
    private static String names(RecyclerView contacts) {
        // Idling first lets pending loads finish before the item count is taken.
        idle();
        RecyclerView.Adapter<?> adapter = contacts.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            // Each position is scrolled into view and idled so its view holder exists before it is
            // read; positions off screen would have none.
            contacts.scrollToPosition(i);
            idle();
            // A new adapter object means the list was rebuilt mid-read. The waitFor callers
            // compare with equals, so null just counts as not yet matching and the list is read
            // again.
            if (contacts.getAdapter() != adapter) {
                return null;
            }
            sb.append(text(contacts.findViewHolderForAdapterPosition(i).itemView, R.id.name)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void contactsTabListsTheServersContactsInLetterOrder() throws Exception {
        // Fourteen users x0 to x13 become u1's contacts, added in reverse letter order so the
        // sorting has to come from the app. With the two existing contacts 李娜 and 王芳 the list
        // holds 16 names plus the header, 17 items.
        String[] names = {"钱多", "彭程", "欧阳", "牛顿", "马力", "孔明", "金鑫", "黄河", "高山", "方圆", "丁一", "陈晨", "白雪", "安然"};
        for (int i = 0; i < names.length; i++) {
            addUser("x" + i, names[i], "u1");
        }
        GxMainActivity main = UiSteps.main(2);
        RecyclerView contacts = contactsTab(main);
        assertEquals("安然 白雪 陈晨 丁一 方圆 高山 黄河 金鑫 孔明 李娜 马力 牛顿 欧阳 彭程 钱多 王芳", names(contacts));
        // 王芳 is the 16th name, so it sits at position 16, and as the only W name it carries the W
        // letter head.
        assertEquals("W", text(row(contacts, 16), R.id.head_letter));

        // 索引条：按到 W 就滚到王芳
        contacts.scrollToPosition(0);
        idle();
        LetterListView index = main.findViewById(R.id.indexBar);
        // The bar is treated as 16 equal slots, each at most 20 dp tall. Touching 15.5 slots down
        // lands in the middle of the last slot. After two seconds of idling, position 16 must be
        // fully visible and the list must have left its top.
        float letterHeight = Math.min(index.getHeight() / 16f, 20 * main.getResources().getDisplayMetrics().density);
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterHeight * 15.5f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager layout = (LinearLayoutManager) contacts.getLayoutManager();
        assertTrue(layout.findLastCompletelyVisibleItemPosition() >= 16);
        assertTrue(layout.findFirstVisibleItemPosition() > 1);

        // 关键字搜索；空关键字不改变列表
        EditText search = row(contacts, 0).findViewById(R.id.exsys_search_box_input);
        // Searching for 李 leaves only 李娜.
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("李娜", names(contacts));
        search.setText("");
        // Clearing the keyword already restores all 17 items. Searching with it empty changes
        // nothing and shows no toast, unlike the empty account search in the next test.
        assertEquals(17, contacts.getAdapter().getItemCount());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(17, contacts.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Position 10 is 李娜 (安然 at 1 through 孔明 at 9). The chat it opens carries u2, so 李娜 is u2.
        row(contacts, 10).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra(ChatActivity.MSG_OWN));

        // 下拉刷新取服务器的最新联系人
        StandIn.servers().getData().user("u1").contacts.remove("x13");
        ((ContactFragment) main.getSupportFragmentManager().findFragmentByTag("通讯录")).onRefresh();
        // x13 is 安然, removed only on the server. After the refresh toast, 白雪 moves up to position
        // 1 and the count drops from 17 to 16.
        StandIn.waitFor("refreshed", 10000, () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("白雪", text(row(contacts, 1), R.id.name));
        assertEquals(16, contacts.getAdapter().getItemCount());
    }

    @Test
    public void friendRequestsGoBothWaysAndARemovedContactLeavesBothLists() throws Exception {
        // Removing u1 and u3 from each other's contacts leaves 李娜 alone in the list. x0 and x1 are
        // created without being u1's contacts, so all three can be befriended below.
        Data data = StandIn.servers().getData();
        data.user("u1").contacts.remove("u3");
        data.user("u3").contacts.remove("u1");
        addUser("x0", "赵六");
        addUser("x1", "孙七");
        Peer u2 = Peer.login("u2");
        Peer u3 = Peer.login("u3");
        Peer x0 = Peer.login("x0");
        Peer x1 = Peer.login("x1");
        GxMainActivity main = UiSteps.main(2);
        RecyclerView contacts = contactsTab(main);
        assertEquals("李娜", names(contacts));

        // 按账号查找，详细资料里加好友
        row(contacts, 0).findViewById(R.id.tv_new_friend).performClick();
        ActivityController<NewContactActivity> newContacts = next(main, NewContactActivity.class);
        newContacts.get().findViewById(R.id.tv_set).performClick();
        ActivityController<ContactAddActivity> add = next(newContacts.get(), ContactAddActivity.class);
        EditText key = add.get().findViewById(R.id.et_input_key);
        // An empty account search only toasts a prompt built from the field's hint. Searching x0
        // opens its details, and adding the friend reaches x0 as a type 16 notification naming u1
        // in attribute 1.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入：" + key.getHint(), ShadowToast.getTextOfLatestToast());
        key.setText("x0");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ContactDetailInfoActivity found = Screens.next(ContactDetailInfoActivity.class);
        assertEquals("赵六", text(found.getWindow().getDecorView(), R.id.tv_user_name));
        found.findViewById(R.id.tv_add_friend).performClick();
        assertEquals("u1", x0.next(Notification.class, n -> n.getType() == 16).getStringAttribute(1));

        // 对方的申请出现在新的朋友里：同意一个，拒绝一个
        u3.send(friendRequest("u3", "我是王芳"));
        x1.send(friendRequest("x1", "我是孙七"));
        RecyclerView applies = newContacts.get().findViewById(R.id.recyclerView);
        // The requests arrive over the peers' connections, hence the wait. Three rows are
        // expected: 王芳's at 0 with its remark, a pending row at 1, and 孙七's at 2.
        StandIn.waitFor("applications", 10000, () -> applies.getAdapter().getItemCount() == 3);
        assertEquals("王芳", text(row(applies, 0), R.id.tv_name));
        assertEquals("备注：我是王芳", text(row(applies, 0), R.id.tv_remark));
        assertEquals("待验证", text(row(applies, 1), R.id.tv_status));
        // Accepting row 0 must reach u3 as type 17 and add u1 to u3's server contacts, and the
        // app's list then grows to 李娜 王芳.
        row(applies, 0).findViewById(R.id.tv_accept).performClick();
        u3.next(Notification.class, n -> n.getType() == 17);
        assertTrue(data.user("u3").contacts.contains("u1"));
        StandIn.waitFor("new contact listed", 10000, () -> "李娜 王芳".equals(names(contacts)));

        assertEquals("孙七", text(row(applies, 2), R.id.tv_name));
        // Rejecting 孙七 goes through the detail screen and a reason dialog. The reason arrives in
        // attribute 2 of x1's type 18 notification, and no contact is made on the server.
        row(applies, 2).performClick();
        ActivityController<ContactApplyAddDetialActivity> apply = next(newContacts.get(), ContactApplyAddDetialActivity.class);
        apply.get().findViewById(R.id.reject_add).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.input)).setText("不认识");
        reason.findViewById(R.id.dialog_sure).performClick();
        assertEquals("不认识", x1.next(Notification.class, n -> n.getType() == 18).getStringAttribute(2));
        assertFalse(data.user("x1").contacts.contains("u1"));

        // 删除好友：双方的列表里都没有了
        row(contacts, 1).performClick();
        ActivityController<ChatActivity> chat = next(main, ChatActivity.class);
        chat.get().findViewById(R.id.iv_head).performClick();
        ActivityController<ContactDetailInfoActivity> detail = next(chat.get(), ContactDetailInfoActivity.class);
        assertEquals("13800000002", text(detail.get().getWindow().getDecorView(), R.id.tv_tel));
        detail.get().findViewById(R.id.tv_tel).performClick();
        assertEquals("tel:13800000002", shadowOf(detail.get()).getNextStartedActivity().getDataString());
        detail.get().findViewById(R.id.iv_right).performClick();
        ActivityController<ContactMoreActivity> more = next(detail.get(), ContactMoreActivity.class);
        // Deleting needs the dialog's confirm. u2 then gets type 15 naming u1, both server lists
        // drop each other, only 王芳 stays listed, and the more screen finishes.
        more.get().findViewById(R.id.tv_delete_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals("u1", u2.next(Notification.class, n -> n.getType() == 15).getStringAttribute(1));
        assertFalse(data.user("u1").contacts.contains("u2"));
        assertFalse(data.user("u2").contacts.contains("u1"));
        StandIn.waitFor("contact gone", 10000, () -> "王芳".equals(names(contacts)));
        assertTrue(more.get().isFinishing());
    }

    /**
     * Linear search of the server's groups by name, where the first match wins. It returns null
     * when nothing matches, which the dismissal check relies on.
     */
    private static Data.Group group(String name) {
        for (Data.Group g : StandIn.servers().getData().groups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Checks the rows whose names are given and confirms.
     */
    private static void choose(ChooseMemberActivity chooser, String... names) {
        // Position 0 is skipped. Each matching row is fetched again through row just before its
        // click. Names with no row are ignored, and confirm is clicked either way.
        RecyclerView list = chooser.findViewById(R.id.rv_contacts);
        List<String> wanted = Arrays.asList(names);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (wanted.contains(text(row(list, i), R.id.name))) {
                row(list, i).performClick();
            }
        }
        chooser.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void aGroupMadeWithChosenMembersIsEditedInvitedToShrunkAndDismissedAndAnotherIsLeft() throws Exception {
        // x0 is made u1's contact so it can be invited later. With g1's roles set to 3 for u1 and
        // 1 for u2, the last part of this test expects u1 to see 退出群 there.
        Data data = StandIn.servers().getData();
        addUser("x0", "赵六", "u1");
        Data.Group g1 = data.group("g1");
        g1.member("u1").role = 3;
        g1.member("u2").role = 1;
        Peer u2 = Peer.login("u2");
        Peer u3 = Peer.login("u3");
        Peer x0 = Peer.login("x0");
        GxMainActivity main = UiSteps.main(2);
        row(contactsTab(main), 0).findViewById(R.id.tv_group).performClick();
        ActivityController<GroupListActivity> list = next(main, GroupListActivity.class);
        RecyclerView groups = list.get().findViewById(R.id.rv_group_list);
        assertEquals("项目组", text(row(groups, 0), R.id.name));

        // The popup's second item opens group creation. The add button in row 1 of the member grid
        // starts the chooser for a result, which is fed back by hand.
        list.get().findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_item2).performClick();
        ActivityController<CreateGroupActivity> create = next(list.get(), CreateGroupActivity.class);
        row((RecyclerView) create.get().findViewById(R.id.rv_group_members), 1).findViewById(R.id.iv_add_member).performClick();
        Intent request = forResult(create.get());
        ActivityController<ChooseMemberActivity> chooser = Robolectric.buildActivity(ChooseMemberActivity.class, request).setup();
        choose(chooser.get(), "李娜", "王芳");
        returnResult(create.get(), request, chooser.get());
        // Choosing 李娜 and 王芳 gives 3人: u1 plus the two chosen members.
        assertEquals("3人", text(create.get().getWindow().getDecorView(), R.id.tv_member_count));
        ((EditText) create.get().findViewById(R.id.et_group_name)).setText("周末聚餐");
        // Creating the group reaches u2 and u3 as type 32. The server holds u1, u2, u3 in that
        // order with type 3, and the app's list grows to 2 with the new group after 项目组.
        create.get().findViewById(R.id.tv_complete_create).performClick();
        u2.next(Notification.class, n -> n.getType() == 32);
        u3.next(Notification.class, n -> n.getType() == 32);
        Data.Group made = group("周末聚餐");
        assertEquals(Arrays.asList("u1", "u2", "u3"), made.memberIds());
        assertEquals(3, made.type);
        StandIn.waitFor("group listed", 10000, () -> groups.getAdapter().getItemCount() == 2);
        assertEquals("周末聚餐", text(row(groups, 1), R.id.name));

        // 群资料：改名、邀请、移除、解散
        row(groups, 1).performClick();
        ActivityController<GroupChatActivity> chat = next(list.get(), GroupChatActivity.class);
        chat.get().findViewById(R.id.iv_head).performClick();
        ActivityController<GroupDetailActivity> detail = next(chat.get(), GroupDetailActivity.class);
        // As creator of this group, u1 sees 解散群. Renaming through tv_set sends type 33 to u2 and
        // updates both the server and the list.
        assertEquals("解散群", text(detail.get().getWindow().getDecorView(), R.id.tv_dismiss_group));
        ((EditText) detail.get().findViewById(R.id.et_group_name)).setText("周日聚餐");
        detail.get().findViewById(R.id.tv_set).performClick();
        u2.next(Notification.class, n -> n.getType() == 33);
        assertEquals("周日聚餐", made.name);
        StandIn.waitFor("renamed in list", 10000, () -> "周日聚餐".equals(text(row(groups, 1), R.id.name)));

        // Submitting with tv_set finishes the detail screen, as the next test waits to see, so a
        // fresh screen is built from the same intent before inviting.
        detail = Robolectric.buildActivity(GroupDetailActivity.class, detail.getIntent()).setup();
        detail.get().findViewById(R.id.iv_add_member).performClick();
        request = forResult(detail.get());
        chooser = Robolectric.buildActivity(ChooseMemberActivity.class, request).setup();
        choose(chooser.get(), "赵六");
        returnResult(detail.get(), request, chooser.get());
        // Choosing 赵六 sends x0 a type 38 notification with the group's id in attribute 3.
        Notification invitation = x0.next(Notification.class, n -> n.getType() == 38);
        assertEquals(made.id, invitation.getStringAttribute(3));

        // the add-member screen of a group that is neither E nor P gets no option type: it opens, empty
        assertFalse(Robolectric.buildActivity(ChooseMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseMemberActivity.class).putExtra("GROUP_ID", made.id)).setup().get().isFinishing());

        // The removal chooser is picked up with next rather than forResult. Choosing 王芳 sends u3
        // type 34, and the server keeps u1 and u2.
        detail.get().findViewById(R.id.iv_reduce_member).performClick();
        chooser = next(detail.get(), ChooseMemberActivity.class);
        choose(chooser.get(), "王芳");
        u3.next(Notification.class, n -> n.getType() == 34);
        assertEquals(Arrays.asList("u1", "u2"), made.memberIds());

        // Dismissing needs the dialog's confirm. u2 also gets type 34, group returns null for the
        // group, and the app's list drops back to 1.
        detail.get().findViewById(R.id.tv_dismiss_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        u2.next(Notification.class, n -> n.getType() == 34);
        assertNull(group("周日聚餐"));
        StandIn.waitFor("dismissed from list", 10000, () -> groups.getAdapter().getItemCount() == 1);

        // 不是群主的群：退出
        row(groups, 0).performClick();
        chat = next(list.get(), GroupChatActivity.class);
        chat.get().findViewById(R.id.iv_head).performClick();
        detail = next(chat.get(), GroupDetailActivity.class);
        // For g1 the button reads 退出群 and leaves without a dialog. u2 gets type 40 naming u1, g1
        // keeps u2 and u3, and the list empties.
        assertEquals("退出群", text(detail.get().getWindow().getDecorView(), R.id.tv_dismiss_group));
        detail.get().findViewById(R.id.tv_dismiss_group).performClick();
        assertEquals("u1", u2.next(Notification.class, n -> n.getType() == 40).getStringAttribute(1));
        assertEquals(Arrays.asList("u2", "u3"), g1.memberIds());
        StandIn.waitFor("left", 10000, () -> groups.getAdapter().getItemCount() == 0);
    }

    @Test
    public void groupInvitationAndJoinRequestAreAnsweredAndTheCreatorManagesAMember() throws Exception {
        Data data = StandIn.servers().getData();
        addUser("x0", "赵六");
        // g1 now needs admin approval to join, and the final submit must keep that setting. g2
        // exists only on the server with u2 as sole member in role 1, so u1 can be invited to it.
        data.group("g1").joinNeedAdminAllow = true;
        Data.Group g2 = new Data.Group();
        g2.id = "g2";
        g2.name = "读书会";
        g2.type = 3;
        g2.members.add(new Data.Member("u2", 1));
        data.groups.add(g2);
        Peer u2 = Peer.login("u2");
        Peer x0 = Peer.login("x0");
        GxMainActivity main = UiSteps.main(2);
        row(contactsTab(main), 0).findViewById(R.id.tv_new_friend).performClick();
        ActivityController<NewContactActivity> newContacts = next(main, NewContactActivity.class);
        RecyclerView applies = newContacts.get().findViewById(R.id.recyclerView);

        // Command 20 from u2 names g2 in attribute 1. Attribute 2 holds the invited ids as a
        // string array written into bytes by PacketBuffer. Command 21 from x0 names g1 with a
        // message in attribute 2.
        Command invite = command("u2", 20);
        invite.setStringAttribute(1, "g2");
        PacketBuffer ids = new PacketBuffer();
        ids.writeStringArray(new String[]{"u1"});
        invite.setByteArrayAttribute(2, ids.toByteArray());
        u2.send(invite);
        Command join = command("x0", 21);
        join.setStringAttribute(1, "g1");
        join.setStringAttribute(2, "想加入项目组");
        x0.send(join);
        StandIn.waitFor("group notices", 10000, () -> applies.getAdapter().getItemCount() == 2);

        // Each accept click is told apart by the activity it starts, so either order of the two
        // notices passes. Agreeing to the invitation makes u1 a member of g2 on the server, polled
        // for. Admitting the join request sends x0 type 32 and puts x0 in g1.
        for (int i = 0; i < 2; i++) {
            View notice = row(applies, i);
            assertEquals(View.VISIBLE, notice.findViewById(R.id.tv_accept).getVisibility());
            notice.findViewById(R.id.tv_accept).performClick();
            Intent opened = shadowOf(newContacts.get()).getNextStartedActivity();
            if (opened.getComponent().getClassName().equals(GroupInviteJoinDetailActivity.class.getName())) {
                ActivityController<GroupInviteJoinDetailActivity> accept = Robolectric.buildActivity(GroupInviteJoinDetailActivity.class, opened).setup();
                accept.get().findViewById(R.id.agree_add).performClick();
                StandIn.waitFor("joined", 10000, () -> g2.member("u1") != null);
            } else {
                assertEquals(GroupAddDetailActivity.class.getName(), opened.getComponent().getClassName());
                ActivityController<GroupAddDetailActivity> accept = Robolectric.buildActivity(GroupAddDetailActivity.class, opened).setup();
                accept.get().findViewById(R.id.add_friend).performClick();
                x0.next(Notification.class, n -> n.getType() == 32);
                assertTrue(data.group("g1").member("x0") != null);
            }
        }
        // The client's group manager must know both groups before g1's detail screen is opened
        // directly by id.
        StandIn.waitFor("both groups", 10000, () -> GXClient.getInstance().getGroupManager().findAllGroups().size() == 2);

        // 群主在成员页把李娜设为管理员并改备注
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra(GroupDetailActivity.GROUP_ID, "g1");
        ActivityController<GroupDetailActivity> detail = Robolectric.buildActivity(GroupDetailActivity.class, open).setup();
        detail.get().findViewById(R.id.tv_group_member_count).performClick();
        ActivityController<GroupMemberActivity> members = next(detail.get(), GroupMemberActivity.class);
        RecyclerView grid = members.get().findViewById(R.id.recyclerView);
        // Grid row 1 is 李娜 (u2). Making her admin needs the dialog's confirm, sends u2 type 36 and
        // sets her server role to 2.
        assertEquals("李娜", text(row(grid, 1), R.id.tv_name));
        row(grid, 1).performClick();
        ActivityController<PersonalGroupMemberActivity> member = next(members.get(), PersonalGroupMemberActivity.class);
        TextView admin = member.get().findViewById(R.id.set_group_admin);
        assertEquals("设为管理员", admin.getText().toString());
        admin.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        u2.next(Notification.class, n -> n.getType() == 36);
        assertEquals(2, data.group("g1").member("u2").role);
        // Setting the remark through its dialog also sends type 36 and stores 小李 on the server.
        member.get().findViewById(R.id.group_member_remark).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.input)).setText("小李");
        remark.findViewById(R.id.dialog_sure).performClick();
        u2.next(Notification.class, n -> n.getType() == 36);
        assertEquals("小李", data.group("g1").member("u2").remark);

        // 提交群资料时入群审核保持群原来的设置
        detail.get().findViewById(R.id.tv_set).performClick();
        // Submitting sends u2 type 33, leaves joinNeedAdminAllow true and finishes the screen.
        u2.next(Notification.class, n -> n.getType() == 33);
        assertTrue(data.group("g1").joinNeedAdminAllow);
        StandIn.waitFor("submitted", 10000, () -> detail.get().isFinishing());
    }

    /**
     * Takes the bitmap behind the view's BitmapDrawable and writes it as a full-quality PNG to
     * qr.png in the cache dir, overwriting the previous call's file. The path is what
     * CaptureActivity.decode and the scanner's image pick take.
     */
    private static String pngOfShown(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    @Test
    public void myQrCodeDecodesToWhatTheScannerAccepts() throws Exception {
        // The test logs in directly, expecting null from StandIn.login, and builds the add screen
        // without the main screen. The 200 ms of idling lets the QR screen draw its code.
        assertNull(StandIn.login("u1"));
        Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), ContactAddActivity.class);
        ActivityController<ContactAddActivity> add = Robolectric.buildActivity(ContactAddActivity.class, addIntent).setup();
        add.get().findViewById(R.id.tv_user_id).performClick();
        ActivityController<QRCodeActivity> qr = next(add.get(), QRCodeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String image = pngOfShown(qr.get().findViewById(R.id.iv_qr_code));
        String platform = GXClient.getInstance().getUserInfoManager().getUserInfo().getPlatformId();
        // The decoded text must be SCAN_PREFIX, then the user id, then @, then the platform id
        // from the logged-in user's info.
        assertEquals(QRCodeActivity.SCAN_PREFIX + "u1@" + platform, CaptureActivity.decode(image));

        // 扫一扫（加好友）识别这张图，打开该用户的资料
        Intent scan = new Intent(qr.get(), CaptureActivity.class).setAction(CaptureActivity.ACTION_ADD_CONTACT);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        capture.get().findViewById(R.id.capture_pick_image).performClick();
        // The scanner's image pick is answered by hand with RESULT_OK and an img_select list
        // holding the one PNG path. Decoding it must open the details of contact u1.
        Intent pick = forResult(capture.get());
        shadowOf(capture.get()).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("img_select", new ArrayList<>(Collections.singletonList(image))));
        ContactDetailInfoActivity detail = Screens.next(ContactDetailInfoActivity.class);
        assertEquals("u1", ((GXContact) detail.getIntent().getSerializableExtra(ContactDetailInfoActivity.GXContact)).getUserId());

        // 个人资料里的二维码与之相同
        PersonalInfoActivity.createCodeAcren(qr.get(), GXClient.getInstance().getUserInfoManager().getUserInfo());
        // The dialog built by createCodeAcren shows its code in code_scren, and it must decode to
        // the same text.
        image = pngOfShown(ShadowDialog.getLatestDialog().findViewById(R.id.code_scren));
        assertEquals(QRCodeActivity.SCAN_PREFIX + "u1@" + platform, CaptureActivity.decode(image));

        // a screen not laid out within 100 ms draws the code once it has its width
        ActivityController<QRCodeActivity> late = Robolectric.buildActivity(QRCodeActivity.class, qr.getIntent()).create().start().resume();
        // The screen is resumed but not yet visible, so it has no width when the 100 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Making it visible and idling again gives it a width, and the code drawn then must still
        // decode correctly.
        late.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        image = pngOfShown(late.get().findViewById(R.id.iv_qr_code));
        assertEquals(QRCodeActivity.SCAN_PREFIX + "u1@" + platform, CaptureActivity.decode(image));
    }
}
