/*
 * Shows the chat of one workflow instance, with flow details above the messages and a grid of
 * media and flow actions below. On create it requests offline messages, hides the input bar and
 * reads the locally stored flow init message for the plugin id and title. If that message is
 * found, it fetches the flow chat info, and refView then sets the input bar, action grid, header
 * fields and details button from the result. A flow action either opens an H5 page or, after an
 * optional confirmation, runs a server call that refetches the info on success. Incoming messages
 * for this conversation refetch the info, synchronized ones rerun init, and offline messages rerun
 * it only until the init message has been handled.
 */
package com.eltetec.app.chat.flowchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.h5.view.filelist.FileListActivity;
import com.eltetec.android.h5.view.photo.select.PhotoSelectActivity;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXMessageListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXDownloadAttachment;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.GXUploadAttachment;
import com.eltetec.android.model.flow.FlowChatAction;
import com.eltetec.android.model.flow.FlowChatDisplayField;
import com.eltetec.android.model.flow.GXFlowChatInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.R;
import com.eltetec.app.chat.AbstractChatActivity;
import com.eltetec.app.chat.ChatTypeEnum;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.app.video.VideoActivity;
import com.eltetec.app.widget.dialog.BottomPopDialog;
import com.eltetec.app.widget.location.LocationActivity;
import com.eltetec.app.widget.location.LocationInfo;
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
import com.eltetec.app.widget.message.msgtemplate.SentLocationMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentTextMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.SentVoiceMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompChatFileReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompChatImageReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompChatTextReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompChatVideoReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompChatVoiceReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompConnectChatReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompDoFunctionReceivedMessageViewTemplate;
import com.eltetec.app.widget.message.msgtemplate.flowchat.CompDoFunctionSentMessageViewTemplate;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.InvokeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowChatActivity extends AbstractChatActivity implements GXMessageListener {
    private static final String TAG = "FlowChatActivity";

    /**
     * Opens the chat by flow and component id. If no stored WorkflowChat conversation matches,
     * only the flow id is passed and the conversation extra is left out.
     */
    public static void start(Context context, String flowId, String compId) {
        LoggerUtil.d(TAG, "flowId = " + flowId + ", compId = " + compId);
        Intent intent = new Intent(context, FlowChatActivity.class);
        GXConversation conversation = GXClient.getInstance().getConversationManager().getGXConversation(GXConversationType.WorkflowChat, flowId, compId);
        if (conversation != null) {
            intent.putExtra("conversation", conversation);
        }
        intent.putExtra("CONVERSATION_ID", flowId);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as the id-based overload, taken straight from a conversation object.
     * The object must not be null, because its id is read for logging first.
     */
    public static void start(Context context, GXConversation conversation) {
        LoggerUtil.d(TAG, "flowId = " + conversation.getId() + ", compId = " + conversation.getComponentId());
        Intent intent = new Intent(context, FlowChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONVERSATION_ID", conversation.getId());
        bundle.putSerializable("conversation", conversation);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Every message kind this chat can show needs a template here. Outgoing files, images and
     * videos each have an uploading, a downloading and a settled variant.
     */
    protected MessageViewTemplate[] getMessageViewTemplates() {
        return new MessageViewTemplate[]{
                new SentTextMessageViewTemplate(),//我发出的文本消息
                new CompChatTextReceivedMessageViewTemplate(),//我收到的文本消息
                new CompDoFunctionSentMessageViewTemplate(),//我发出的执行功能消息
                new CompDoFunctionReceivedMessageViewTemplate(),//我收到的执行功能消息

                new OutogoigFileValidMessageViewTemplate(),//自己发的文件基础视图
                new OutogoigFileUploadingMessageViewTemplate(),//自己发的文件正在上传视图
                new OutogoigFileDownloadingMessageViewTemplate(),//自己发的文件正在下载视图
                new CompChatFileReceivedMessageViewTemplate(),//我收到的文件消息

                new OutogoigImageUploadingMessageViewTemplate(),//自己发的文件图片正在上传视图
                new OutogoigImageDownloadingMessageViewTemplate(),//自己发的文件图片正在下载视图
                new OutogoigImageVaildMessageViewTemplate(),//自己发的文件图片基础视图
                new CompChatImageReceivedMessageViewTemplate(),//我收到的图片消息

                new OutogoigVideoUploadingMessageViewTemplate(),//自己发的文件视频正在上传视图
                new OutogoigVideoDownloadingMessageViewTemplate(),//自己发的文件视频正在下载视图
                new OutogoigVideoVaildMessageViewTemplate(),//自己发的文件视频基础视图
                new CompChatVideoReceivedMessageViewTemplate(),//我收到的视频消息

                new SentVoiceMessageViewTemplate(),//我发出的语音消息
                new CompChatVoiceReceivedMessageViewTemplate(),//我收到的语音消息
                new SentLocationMessageViewTemplate(),//我发送的位置消息
                new CompConnectChatReceivedMessageViewTemplate(),//我收到的连接应用消息
                new CenterReptMessageViewTemplate(),//撤回消息模板
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // conversation is used right after super.onCreate, so the base class must already have set
        // it by then.
        GXClient.getInstance().getFlowManager().requestOfflineMsg(conversation);
        inputBar = (LinearLayout) findViewById(R.id.activity_chat_inputBar);
        // Stays hidden until flow info arrives; refView then decides whether to show it.
        inputBar.setVisibility(View.GONE);
        init();
        // Registered after init and removed in onDestroy.
        GXClient.getInstance().getChatManager().addMessageListener(this);
    }

    private void init() {
        // The init message comes from local storage. When it is absent, the title stays as the
        // conversation has it and no flow info is requested, so the input bar stays hidden until a
        // later message triggers init again.
        GXMessage gxMessage = GXClient.getInstance().getFlowManager().getFlowInitMsg(conversation);
        if (gxMessage != null) {
            pluginId = gxMessage.getFlowInitMessageContent().getPluginId();
            conversation.setTitle(gxMessage.getFlowInitMessageContent().getTitle());
            // Passing true refreshes the header and the details menu as well as the input area.
            invokeDetails(true);
            init = true;
        }
        setToolbarTitle(conversation.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getChatManager().removeMessageListener(this);
    }

    /**
     * Parses the flow's custom view definition. Without an instanceId the details button is
     * hidden. With one, the button is shown and its click opens an H5 page built from instanceId,
     * launchOptions and url. A key missing at click time throws JSONException, which is printed,
     * and no page opens; malformed JSON is printed and leaves the button as it was.
     */
    private void showMenu(String msg) {
        try {
            if (msg != null) {
                JSONObject customViewDef = new JSONObject(msg);
                if (!customViewDef.has("instanceId")) {
                    tvSet.setVisibility(View.GONE);
                    return;
                }
                tvSet.setVisibility(View.VISIBLE);
                tvSet.setText("详情");
                // Overwrites the plugin id taken from the init message with appId; later
                // getFlowChatInfo calls use this value.
                this.pluginId = InvokeUtil.getString(customViewDef, "appId");
                tvSet.setOnClickListener((view) -> {
                    try {
                        GXH5PageParams params = new GXH5PageParams();
                        params.setInstanceId(customViewDef.getString("instanceId"));
                        params.setOrgId(orgId);
                        params.setLaunchOptions(customViewDef.getString("launchOptions"));
                        params.setPluginId(pluginId);
                        params.setUrl(customViewDef.getString("url"));
                        GXClient.openH5Activity(FlowChatActivity.this, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                tvSet.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The allow-chat check runs last, so it can hide an input bar that the
     * open-flow branch has just made visible.
     */
    private void refView(boolean isRefresh) {

        // A null result counts as a failed load: all input is hidden and a long toast is shown.
        if (flowChatInfo == null) {
            inputBar.setVisibility(View.GONE);
            hideBottomView();

            ToastUtil.showToast(this, Toast.LENGTH_LONG, "获取流程信息失败");
            return;
        }
        if (flowChatInfo.isClosed()) {
            inputBar.setVisibility(View.GONE);
            hideBottomView();
        } else {
            inputBar.setVisibility(View.VISIBLE);
            createFunctionViews();
        }
        // Header fields and the details menu are rebuilt only on a full refresh. An action's
        // success refresh passes false and keeps them. An empty custom view definition leaves the
        // menu as it was.
        if (isRefresh) {
            setTopDetailView();
            if (!TextUtils.isEmpty(flowChatInfo.getCustomViewDef())) {
                showMenu(flowChatInfo.getCustomViewDef());
            }
        }
        if (!flowChatInfo.isAllowChat()) {
            ChatWaysLin.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.GONE);
        }
    }


    /**
     * Null until getFlowChatInfo first succeeds; refView treats null as a failed load.
     */
    private GXFlowChatInfo flowChatInfo;
    LinearLayout inputBar;
    /**
     * Set from the init message and replaced with appId by showMenu. Every getFlowChatInfo call
     * passes it.
     */
    private String pluginId;

    private void setTopDetailView() {
        try {
            if (topDetailView != null) {
                // Old rows are removed first, so repeated refreshes don't stack duplicate fields.
                topDetailView.removeAllViews();
            }
            if (flowChatInfo == null) {
                return;
            }
            String title = flowChatInfo.getTitle();
            // An empty flow title falls back to the conversation's title.
            setToolbarTitle(TextUtils.isEmpty(title) ? conversation.getTitle() : title);
            if (flowChatInfo.getDisplayFields() != null) {
                for (FlowChatDisplayField field : flowChatInfo.getDisplayFields()) {
                    if (field == null) {
                        continue;
                    }
                    // Adds one row per non-null field, shown as "name:" and value with the icon
                    // hidden. For example, a field named Status with value Open shows "Status:"
                    // and "Open".
                    View view = getLayoutInflater().inflate(R.layout.bpm_chat_item_headview, null);
                    String label = field.getName() + ":";
                    ((TextView) view.findViewById(R.id.label)).setText(label);
                    ((TextView) view.findViewById(R.id.value)).setText(field.getValue());
                    view.findViewById(R.id.icon).setVisibility(View.GONE);
                    topDetailView.addView(view);
                }
            }
        } catch (Exception e) {
            // Any failure while building the header is printed, and the rows already added stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Media items come first, and only when chat is allowed. Flow actions are appended after them,
     * so the grid position indexes into items. With chat allowed, the first action sits at
     * position 5; without it, at position 0.
     */
    private void createFunctionViews() {

        final ArrayList<ItemInfo> items = new ArrayList<>();
        boolean allowChat = flowChatInfo.isAllowChat();
        if (allowChat) {
            items.add(new ItemInfo(ChatTypeEnum.type_photo, R.mipmap.icon_action_photo));
            items.add(new ItemInfo(ChatTypeEnum.type_camera, R.mipmap.icon_action_camera));
            items.add(new ItemInfo(ChatTypeEnum.type_video, R.mipmap.icon_action_video));
            items.add(new ItemInfo(ChatTypeEnum.type_file, R.mipmap.icon_action_file));
            items.add(new ItemInfo(ChatTypeEnum.type_send_location, R.mipmap.icon_action_location));
        }
        for (FlowChatAction action : flowChatInfo.getChatActions()) {
            if (action == null) {
                continue;
            }
            // Null actions are skipped. Clicks later match an action by its id, not by its index
            // in getChatActions, so skipped entries don't shift the mapping.
            items.add(new ItemInfo(action.get_id(), ChatTypeEnum.ct_function, action.getActionIcon().toImgId(), action.getActionName()));
        }
        // The listener gets the item's type and its grid position. A null type is ignored, and any
        // exception is printed rather than thrown.
        gridView.setClick(this, (chatTypeEnum, position) -> {
            if (chatTypeEnum == null) {
                return;
            }
            try {
                switch (chatTypeEnum) {
                    case type_photo:
                        // Storage must be readable before the picker opens, and the picker is
                        // capped at six images.
                        if (!FileUtils.isStorageCardRd(this)) {
                            return;
                        }
                        Intent intent = new Intent(this, PhotoSelectActivity.class);
                        intent.putExtra("maxCount", 6);
                        startActivityForResult(intent, GET_IMG);
                        break;
                    case type_camera://打开系统相机

                        if (!FileUtils.isStorageCardRd(this)) {
                            return;
                        }
                        startSystemCameraActivity();
                        break;
                    case ct_function:
                        // The chat view is hidden before the action runs.
                        hidChatView();
                        for (FlowChatAction chatAction : flowChatInfo.getChatActions()) {
                            // The grid position selects the item, and that item's id selects the
                            // matching flow action.
                            if (items.get(position).getId().equals(chatAction.get_id())) {
                                doCtFunction(chatAction);
                                break;
                            }
                        }
                        break;
                    // Each of these screens returns through onActivityResult under its request
                    // code; this class itself handles only the location result.
                    case type_file:
                        Intent it = new Intent(this, FileListActivity.class);
                        startActivityForResult(it, OPEN_FILE);
                        break;
                    case type_video:
                        Intent videoIntent = new Intent(context, VideoActivity.class);
                        startActivityForResult(videoIntent, TAKE_VIDEO);
                        break;
                    case type_send_location:
                        Intent intentLoc = new Intent(this, LocationActivity.class);
                        startActivityForResult(intentLoc, GET_LOC);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, items);
    }

    /**
     * Dispatches by action type: View opens an H5 page and Call runs a server call. A null or any
     * other type does nothing.
     */
    private void doCtFunction(FlowChatAction action) {
        if (action.getType() == null) {
            return;
        }
        switch (action.getType()) {
            case View:
                GXH5PageParams params = new GXH5PageParams();

                // compId is filled from the conversation's component id on first use and kept in
                // the field.
                if (compId == null) {
                    compId = conversation.getComponentId();
                }
                // The instance id is the text after the first dot, so "flow-comp.42" gives "42".
                // With no dot, indexOf returns -1 and the whole id is used.
                params.setInstanceId(compId.substring(compId.indexOf(".") + 1));
                params.setOrgId(orgId);
                params.setLaunchOptions(action.getLaunchOptions());
                params.setPluginId(action.getPluginId());
                params.setUrl(action.getUrl());
                GXClient.openH5Activity(this, params);
                break;
            case Call:
                callAction(action);

                break;
            default:
        }
    }

    /**
     * Both bean name and method must be non-empty, otherwise the action is dropped without notice.
     */
    private void callAction(FlowChatAction action) {
        if (TextUtils.isEmpty(action.getBeanName())) {
            return;
        }
        if (TextUtils.isEmpty(action.getMethod())) {
            return;
        }
        // With confirmation on, the dialog shows the action's confirm message, and its confirm
        // item runs the call and then closes the dialog.
        if (action.isAllowConfirm()) {
            BottomPopDialog sheetDialog = new BottomPopDialog(context);
            sheetDialog.show();
            sheetDialog.setTitle(action.getConfirmMessage());
            sheetDialog.setItem2("确定", ContextCompat.getColor(context, R.color.color_text_nor), view -> {
                invokeAction(action);
                sheetDialog.dismiss();
            });
        } else {
            invokeAction(action);
        }
    }

    /**
     * On success the info is refetched with false, which updates the input area and action grid
     * but not the header. A failure only shows a toast.
     */
    private void invokeAction(FlowChatAction action) {
        GXClient.getInstance().getFlowManager().invokeAction(msgOwn, orgId, compId, action, new InvokeCallback() {
            @Override
            public void onSuccess(Object result) {
                invokeDetails(false);
                ToastUtil.showSuccessToast(FlowChatActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                ToastUtil.showFailToast(FlowChatActivity.this);
            }
        });
    }

    /**
     * Both callbacks return early when the activity is finishing, so a late response never touches
     * its views.
     */
    private void invokeDetails(boolean isRefreshTopView) {
        GXClient.getInstance().getFlowManager().getFlowChatInfo(this.pluginId, msgOwn, orgId, compId, new InvokeCallback<GXFlowChatInfo>() {
            @Override
            public void onSuccess(GXFlowChatInfo object) {
                if (isFinishing()) {
                    return;
                }
                flowChatInfo = object;
                refView(isRefreshTopView);
            }

            @Override
            public void onError(Throwable error) {
                if (isFinishing()) {
                    return;
                }
                // On failure all input stays hidden, and flowChatInfo keeps its previous value.
                inputBar.setVisibility(View.GONE);
                hideBottomView();
                ToastUtil.showToast(FlowChatActivity.this, Toast.LENGTH_LONG, "获取信息失败");
            }
        });
    }

    /**
     * Without a compId, one is built as "flow-comp." plus the conversation's instance id, so
     * instance 42 gives "flow-comp.42". doCtFunction's substring recovers the instance id from
     * this form.
     */
    @Override
    protected String getCompId(Context context, String msgOwn) {
        if (TextUtils.isEmpty(compId)) {
            return "flow-comp." + conversation.getInstanceId();
        }
        return compId;
    }

    @Override
    protected GXConversationType getMsgType() {
        return GXConversationType.WorkflowChat;
    }

    @Override
    protected View getListHeaderView(Context context) {
        // Kept in topDetailView so setTopDetailView can fill it later.
        topDetailView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.bpm_chat_headview, null);
        int margin = ScreenUtil.dip2px(10);
        // The header is the screen width minus the margin on both sides. If the margin converts to
        // 30px on a 1080px screen, the header is 1020px wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.screenWidth - margin * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(margin);
        params.setMarginStart(margin);
        topDetailView.setLayoutParams(params);
        return topDetailView;

    }

    @Override
    protected List<GXMessage> queryMessages(int startIndex, int limit) {
        // Pages through this conversation's messages in the flow store, starting at startIndex and
        // returning up to limit entries.
        return GXClient.getInstance().getFlowManager().findMessageByConversation(conversation, startIndex, limit, null);
    }

    private LinearLayout topDetailView;
    boolean init = false;

    @Override
    protected int getCount() {
        return GXClient.getInstance().getFlowManager().findMessageCount(conversation) + 1;
    }

    @Override
    protected String orderMsg() {
        return null;
    }

    @Override
    public void onReceiveMessage(GXMessage message) {
        if (message == null) {
            return;
        }
        // Only messages of this conversation count. Each one refetches the flow info with a full
        // refresh, so the state, fields and actions shown follow the latest server info.
        if (TextUtils.equals(message.getConversation().getId(), conversation.getId())) {
            //流程消息
            invokeDetails(true);
        }
    }

    @Override
    public void onReceiveSynchronizeMessage(GXMessage message) {
        if (message == null) {
            return;
        }
        // A synchronized message reruns init, which reloads the title and plugin id from the
        // stored init message.
        if (TextUtils.equals(message.getConversation().getId(), conversation.getId())) {
            //流程消息
            init();
        }

    }

    /**
     * Receipt, send-status and transfer callbacks are left empty; this screen reacts only to
     * received, synchronized and offline messages.
     */
    @Override
    public void onReceiveServerReceipt(GXMessage message) {

    }

    @Override
    public void onSendingMessage(GXMessage message) {

    }

    @Override
    public void onSendFailed(GXMessage message) {

    }

    @Override
    public void onReceiveClientReceipt(GXMessage message) {

    }

    @Override
    public void onReceivedOfflineMessages(List<GXMessage> offlineMessage) {
        if (offlineMessage == null) {
            return;
        }
        // Once init has found the init message, offline batches are ignored. Otherwise the first
        // WORK_FLOW_INIT message in a batch triggers a single init.
        if (init) {
            return;
        }
        for (GXMessage m : offlineMessage) {
            if (m.getMessageContentType() == GXMessageContentType.WORK_FLOW_INIT) {
                init();
                break;
            }
        }

    }

    @Override
    public void transferUploadComplete(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadFailed(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadCanceled(GXUploadAttachment outgoingFile) {

    }

    @Override
    public void transferUploadDataSending(GXUploadAttachment outgoingFile, long fileSize, long sent) {

    }

    @Override
    public void transferDownloadCompleteInit(String messageId) {

    }

    @Override
    public void transferDownloadComplete(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadFailed(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadCanceled(GXDownloadAttachment downloadFile) {

    }

    @Override
    public void transferDownloadDataSending(GXDownloadAttachment downloadFile, long fileSize, long sent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the base class sees them. Request codes other
        // than GET_LOC are left to the base class.
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_LOC:
                LocationInfo loc = (LocationInfo) data.getSerializableExtra("loc");
                // A null location shows a toast and sends nothing.
                if (loc == null) {
                    ToastUtil.show(FlowChatActivity.this, "位置信息为空");
                    return;
                }
                GXClient.getInstance().getChatManager().sendLocationMessage(conversation, loc.getLatitude(), loc.getLongitude(), loc.getAddress(), loc.getAddressRoad(), loc.getMapScreen());
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }


}
