/*
 * Supplies the one-to-one specifics of the shared chat screen in AbstractChatActivity. It declares
 * the message view templates for sent and received content, the SingleChat conversation type, and
 * an empty company id. onCreate runs the base setup and then fills the toolbar from the inherited
 * conversation, msgOwn and ivHead. It also fills the extra-action grid (photo, camera, video,
 * file, location), whose taps launch picker activities for a result. onActivityResult here handles
 * only the location result, turning it into a sent location message. The static start helpers
 * build the launching intent from a conversation or a bare id.
 */
package com.eltetec.app.chat.singlechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.chat.AbstractChatActivity;
import com.eltetec.app.chat.ChatTypeEnum;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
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
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatFileReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatImageReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatLinkMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatLocationReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatTextReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatVideoReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.singlechat.SingleChatVoiceReceivedMessageViewTemplate;
import com.eltetec.base.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends AbstractChatActivity {

    /**
     * Maps a tapped grid action to the activity it opens. A null action is ignored. Photo and
     * camera need FileUtils.isStorageCardRd to pass, otherwise the tap returns silently. Any
     * exception while launching is caught and printed, so a failed launch does not crash the chat.
     * Photo, video and file results come back under GET_IMG, TAKE_VIDEO and OPEN_FILE, which this
     * class leaves to the superclass. Only GET_LOC is handled below.
     */
    ExpandChatWays.ItemClickL itemClickL = (chatTypeEnum, position) -> {
        if (chatTypeEnum == null) return;
        try {
            switch (chatTypeEnum) {
                case type_photo:
                    //图片
                    if (!FileUtils.isStorageCardRd(ChatActivity.this)) {
                        return;
                    } else {
                        Intent it = new Intent(ChatActivity.this, PhotoSelectActivity.class);
                        // The picker receives a maxCount of 6.
                        it.putExtra("maxCount", 6);
                        startActivityForResult(it, GET_IMG);
                    }
                    break;
                case type_camera:
                    //-相机-
                    if (!FileUtils.isStorageCardRd(ChatActivity.this)) {
                        return;
                    } else {
                        startSystemCameraActivity();
                    }
                    break;
                case type_video:
                    //-视频-
                    Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
                    startActivityForResult(intent, TAKE_VIDEO);
                    break;
                case type_file:
                    //-文件-
                    Intent it = new Intent(ChatActivity.this, FileListActivity.class);
                    startActivityForResult(it, OPEN_FILE);
                    break;
                case type_send_location:
                    //-位置-
                    Intent intentL = new Intent(ChatActivity.this, LocationActivity.class);
                    startActivityForResult(intentL, GET_LOC);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because initTopView and setChatTypes then read the
        // inherited conversation, msgOwn, ivHead and gridView.
        super.onCreate(savedInstanceState);
        initTopView();
        setChatTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The conversation must be non-null, since getId is called on it directly. Both the object and
     * its id go into the intent.
     */
    public static void start(Context context, GXConversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("CONVERSATION_ID", conversation.getId());
        context.startActivity(intent);
    }

    /**
     * Looks up an existing SingleChat conversation for the id, passing an empty third argument. If
     * none is found, only CONVERSATION_ID is put, so the opened screen receives no "conversation"
     * extra.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ChatActivity.class);
        GXConversation conversation = GXClient.getInstance().getConversationManager().getGXConversation(
                GXConversationType.SingleChat, id, "");
        if(conversation != null) {
            intent.putExtra("conversation", conversation);
        }
        intent.putExtra("CONVERSATION_ID", id);
        context.startActivity(intent);
    }

    /**
     * Templates are grouped by content: text, image, video, file, location, voice and link. Each
     * kind has an outgoing variant and a single-chat received variant. Images, videos and files
     * also have separate uploading and downloading variants. The list closes with the centered
     * template.
     */
    protected MessageViewTemplate[] getMessageViewTemplates() {
        return new MessageViewTemplate[]{
                new SentTextMessageViewTemplate(),
                new SingleChatTextReceivedMessageViewTemplate(),

                new OutogoigImageUploadingMessageViewTemplate(),  // 待上传图片
                new OutogoigImageDownloadingMessageViewTemplate(),  // 待下载图片
                new OutogoigImageVaildMessageViewTemplate(), // 自己发的图片
                new SingleChatImageReceivedMessageViewTemplate(), // 对方发的图片

                new OutogoigVideoUploadingMessageViewTemplate(),  // 待上传视频
                new OutogoigVideoDownloadingMessageViewTemplate(),  // 待下载视频
                new OutogoigVideoVaildMessageViewTemplate(), // 自己发的视频
                new SingleChatVideoReceivedMessageViewTemplate(), // 对方发的视频

                new OutogoigFileValidMessageViewTemplate(), // 自己发的文件
                new OutogoigFileUploadingMessageViewTemplate(),  // 待上传文件
                new OutogoigFileDownloadingMessageViewTemplate(), // 待下载文件
                new SingleChatFileReceivedMessageViewTemplate(), // 对方发的文件

                new SentLocationMessageViewTemplate(),  //自己发的位置信息
                new SingleChatLocationReceivedMessageViewTemplate(),// 对方发的位置信息

                new SentVoiceMessageViewTemplate(), //自己发的语音信息
                new SingleChatVoiceReceivedMessageViewTemplate(),// 对方发的语音信息

                new SentLinkMessageViewTemplate(), //自己发的超链接信息
                new SingleChatLinkMessageViewTemplate(),// 对方发的超链接信息

                new CenterReptMessageViewTemplate(),
        };
    }

    /**
     * Single chats have no company id, so an empty string is returned for any msgOwn.
     */
    @Override
    protected String getCompId(Context context, String msgOwn) {
        return "";
    }

    @Override
    protected GXConversationType getMsgType() {
        return GXConversationType.SingleChat;
    }

    /**
     * No list header is used in single chat.
     */
    @Override
    protected View getListHeaderView(Context context) {
        return null;
    }

    /**
     * These three hooks return placeholders rather than data: null messages, a count of -1 and a
     * null order string.
     */
    @Override
    protected List<GXMessage> queryMessages(int offset, int length) {
        return null;
    }

    @Override
    protected int getCount() {
        return -1;
    }

    @Override
    protected String orderMsg() {
        return null;
    }

    /**
     * Grid items appear in the order added here. Each action added must also have a case in
     * itemClickL's switch, because that switch has no default and an unhandled action does
     * nothing.
     */
    private void setChatTypes() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(new ItemInfo(ChatTypeEnum.type_photo, R.mipmap.icon_action_photo));
        items.add(new ItemInfo(ChatTypeEnum.type_camera, R.mipmap.icon_action_camera));
        items.add(new ItemInfo(ChatTypeEnum.type_video, R.mipmap.icon_action_video));
        items.add(new ItemInfo(ChatTypeEnum.type_file, R.mipmap.icon_action_file));
        items.add(new ItemInfo(ChatTypeEnum.type_send_location, R.mipmap.icon_action_location));
        gridView.setClick(this, itemClickL, items);
    }

    /**
     * The head icon is always made visible. It is clickable only when msgOwn differs from the
     * current user id; for example, in a chat with oneself the icon shows but opens nothing.
     * msgOwn must be non-null, since equals is called on it.
     */
    protected void initTopView() {
        setToolbarTitle(conversation.getTitle());
        ivHead.setVisibility(View.VISIBLE);
        // 默认设置标题栏的右侧是显示用户的头像
        if (!msgOwn.equals(GXClient.getInstance().getUserInfoManager().getUserId())) {
            // The contact page is opened with the conversation id, which in a single chat serves
            // as the other user's id.
            ivHead.setOnClickListener(v -> ContactDetailInfoActivity.start(context, conversation.getId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass sees every result first. This class then ignores any result that is not
        // RESULT_OK, such as a cancelled picker.
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case GET_LOC: // 发送位置
                // 获取地点信息
                LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("loc");
                GXClient.getInstance().getChatManager().sendLocationMessage(conversation,
                        locationInfo.getLatitude(), locationInfo.getLongitude(),
                        locationInfo.getAddress(), locationInfo.getAddressRoad(), locationInfo.getMapScreen());
                break;
        }
    }

    /**
     * Left empty because all setup for this screen happens in onCreate.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public Object newP() {
        return null;
    }
}
