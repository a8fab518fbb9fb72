/*
 * Group-chat screen built on the shared chat activity: it confirms the group still exists and is
 * available, titles the toolbar with the group's name, and offers photo, camera, video, file and
 * location actions in the expand grid. The two start helpers put the conversation (when one is
 * found) and its id into the intent. onCreate reads the group from the group manager and registers
 * this activity as a group listener until onDestroy, so onGroupsChanged can refresh the title or
 * close the screen. Only location picks are handled in onActivityResult here; every result first
 * passes through the base class handler.
 */
package com.eltetec.app.chat.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.chat.AbstractChatActivity;
import com.eltetec.app.chat.ChatTypeEnum;
import com.eltetec.app.video.VideoActivity;
import com.eltetec.app.widget.location.LocationActivity;
import com.eltetec.app.widget.location.LocationInfo;
import com.eltetec.app.widget.message.ExpandChatWays;
import com.eltetec.app.widget.message.ItemInfo;
import com.eltetec.app.widget.message.msgtemplate.CenterReptMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.MessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigFileValidMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigVideoDownloadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigVideoUploadingMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.OutogoigVideoVaildMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentLinkMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentLocationMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentTextMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentVoiceMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatFileReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatImageReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatLinkMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatLocationReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatTextReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatVideoReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.groupchat.GroupChatVoiceReceivedMessageViewTemplate;
import com.eltetec.base.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：群聊主界面
 * 包含群一些操作
 */
public class GroupChatActivity extends AbstractChatActivity implements GXGroupListener {
    /**
     * Current snapshot of the group, replaced in onGroupsChanged; initTopView reads its name.
     */
    private GXGroup group;
    public static void start(Context context, GXConversation conversation) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("CONVERSATION_ID", conversation.getId());
        context.startActivity(intent);
    }
    /**
     * Looks the conversation up with the same "groupchat." value that getCompId returns; if none
     * exists yet, only CONVERSATION_ID is put in the intent.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        GXConversation conversation = GXClient.getInstance().getConversationManager().getGXConversation(GXConversationType.GroupChat,groupId,"groupchat.");
        if (conversation != null) {
            intent.putExtra("conversation", conversation);
        }
        intent.putExtra("CONVERSATION_ID", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group is read by the id of the inherited conversation field, so this must come after
        // super.onCreate.
        group = GXClient.getInstance().getGroupManager().getGroup(conversation.getId());
        // A missing or unavailable group shows a "this group has been deleted" toast and closes;
        // the early return also skips toolbar setup and listener registration.
        if (group == null || !group.isAvailable()) {
            getvDelegate().toastLong("该群已删除");
            finish();
            return;
        }
        initTopView();
        setChatTypes();
        // Registered last, after the group is known to be valid; paired with the removal in
        // onDestroy.
        GXClient.getInstance().getGroupManager().addGroupListener(this);
    }
    /**
     * Pairs a sent or outgoing template with a group-received template for each message kind
     * (text, file, image, video, voice, location, link), plus one centred template, for the base
     * chat screen to choose from.
     */
    protected MessageViewTemplate[] getMessageViewTemplates() {
        return new MessageViewTemplate[]{
                new SentTextMessageViewTemplate(),
                new GroupChatTextReceivedMessageViewTemplate(),
                new OutogoigFileValidMessageViewTemplate(),
                new OutogoigFileUploadingMessageViewTemplate(),
                new OutogoigFileDownloadingMessageViewTemplate(),
                new GroupChatFileReceivedMessageViewTemplate(),
                new OutogoigImageUploadingMessageViewTemplate(),
                new OutogoigImageDownloadingMessageViewTemplate(),
                new OutogoigImageVaildMessageViewTemplate(),
                new GroupChatImageReceivedMessageViewTemplate(),
                new OutogoigVideoUploadingMessageViewTemplate(),
                new OutogoigVideoDownloadingMessageViewTemplate(),
                new OutogoigVideoVaildMessageViewTemplate(),
                new GroupChatVideoReceivedMessageViewTemplate(),
                new SentVoiceMessageViewTemplate(),
                new GroupChatVoiceReceivedMessageViewTemplate(),
                new SentLocationMessageViewTemplate(),
                new GroupChatLocationReceivedMessageViewTemplate(),
                new SentLinkMessageViewTemplate(),
                new GroupChatLinkMessageViewTemplate(),
                new CenterReptMessageViewTemplate()
        };
    }
    @Override
    protected String getCompId(Context context, String msgOwn) {
        return "groupchat.";
    }
    @Override
    protected GXConversationType getMsgType() {
        return GXConversationType.GroupChat;
    }

    @Override
    protected View getListHeaderView(Context applicationContext) {
        return null;
    }
    @Override
    protected List<GXMessage> queryMessages(int offset, int limit) {
        return null;
    }
    @Override
    protected int getCount() {
        return -1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the group manager would keep calling onGroupsChanged on a destroyed screen,
        // which then calls finish or initTopView.
        GXClient.getInstance().getGroupManager().removeGroupListener(this);
    }
    @Override
    protected String orderMsg() {
        return null;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Also called from onGroupsChanged, so a renamed group updates the title in place.
     */
    private void initTopView() {
        setToolbarTitle(group.getName());
        ivHead.setVisibility(View.VISIBLE);
        ivHead.setImageResource(R.mipmap.icon_default_group);
        // The inherited msgOwn is passed as the id that GroupDetailActivity looks the group up by.
        ivHead.setOnClickListener(v -> GroupDetailActivity.start(context,msgOwn));
    }

    //set gridView Adapter
    private void setChatTypes() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(new ItemInfo(ChatTypeEnum.type_photo, R.mipmap.icon_action_photo));
        items.add(new ItemInfo(ChatTypeEnum.type_camera, R.mipmap.icon_action_camera));
        items.add(new ItemInfo(ChatTypeEnum.type_video,R.mipmap.icon_action_video));
        items.add(new ItemInfo(ChatTypeEnum.type_file,R.mipmap.icon_action_file));
        items.add(new ItemInfo(ChatTypeEnum.type_send_location,R.mipmap.icon_action_location));   // 定位
        // itemClickL is a field initializer, so it is already set when this runs from onCreate.
        gridView.setClick(this, itemClickL, items);
    }

    /**
     * Each action opens another screen for a result under its own request code; only GET_LOC is
     * consumed in this class's onActivityResult. Any exception while launching is printed and
     * swallowed, so a tap can silently do nothing.
     */
    ExpandChatWays.ItemClickL itemClickL = (chatTypeEnum, position) -> {
        if (chatTypeEnum == null) return;
        try {
            switch (chatTypeEnum) {
                case type_file:
                    Intent intent = new Intent(this, FileListActivity.class);
                    startActivityForResult(intent, OPEN_FILE);
                    break;
                case type_photo:
                    // When the storage check fails, the action stops without opening the picker.
                    if (!FileUtils.isStorageCardRd(GroupChatActivity.this)) return;
                    Intent intentImg = new Intent(GroupChatActivity.this, PhotoSelectActivity.class);
                    // The photo picker is limited to six images per pick.
                    intentImg.putExtra("maxCount", 6);
                    startActivityForResult(intentImg, GET_IMG);
                    break;
                case type_camera:
                    if (!FileUtils.isStorageCardRd(GroupChatActivity.this)) return;
                    startSystemCameraActivity();
                    break;
                case type_send_location:
                    Intent intentLoc = new Intent(this, LocationActivity.class);
                    startActivityForResult(intentLoc, GET_LOC);
                    break;
                case type_video:
                    Intent videoIntent = new Intent(context, VideoActivity.class);
                    startActivityForResult(videoIntent, TAKE_VIDEO);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first for every request code, including a result that is not OK.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == GET_LOC){
            // Expects a LocationInfo under the "loc" key; its latitude, longitude, address, road
            // and map screenshot are all forwarded to sendLocationMessage for the current
            // conversation.
            LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("loc");
            GXClient.getInstance().getChatManager().sendLocationMessage(conversation,locationInfo.getLatitude(),locationInfo.getLongitude(),locationInfo.getAddress(),locationInfo.getAddressRoad(),locationInfo.getMapScreen());
        }
    }
    @Override
    public void onGroupsChanged() {
        // Re-reads the group by id on every change notification instead of trusting the cached
        // object.
        GXGroup gxGroup = GXClient.getInstance().getGroupManager().getGroup(group.getId());
        if (gxGroup == null || !gxGroup.isAvailable()) {
            // Unlike onCreate, the screen closes here without a toast.
            finish();
        } else {
            this.group = gxGroup;
            initTopView();
        }
    }

    @Override
    public void onGroupApply(GXGroupApply groupApply) {

    }
}
