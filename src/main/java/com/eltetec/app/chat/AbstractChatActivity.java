/*
 * Runs the base chat screen. It resolves a conversation from intent extras or the client's
 * conversation manager, then builds the message list, text input, emoji pager, attachment panel
 * and press-and-hold voice recorder, and hands outgoing text and files to the GXClient chat
 * manager. Subclasses supply the message type, paged queries, component id, optional list header,
 * message count and sort order. The keyboard and three bottom panels (attachment ChatWaysLin,
 * emoji faceView, voice bottomRelView) are kept apart through the flags isChatWaysLinGone,
 * faceViewGone and isVoiced, which each toggle updates together with visibility. Recording is a
 * two-state machine in recordState, driven by touch events, with mPollTask counting seconds and
 * mUpdateVUMetur redrawing level bars on mHandler until stop().
 */
package com.eltetec.app.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.utils.AndroidBug5497Workaround;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.sys.ScreenUtil;
import com.eltetec.app.widget.face.ChatEmoji;
import com.eltetec.app.widget.face.FaceAdapter;
import com.eltetec.app.widget.face.FaceConversionUtil;
import com.eltetec.app.widget.face.ViewPagerAdapter;
import com.eltetec.app.widget.message.ExpandChatWays;
import com.eltetec.app.widget.message.adapter.ChatMsgAdapter;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Concrete subclasses implement the six abstract hooks below; the base class calls them during
 * onCreate, initView, onRefresh and loadMessage, so they must work before the views are fully set
 * up.
 */
public abstract class AbstractChatActivity extends BaseActivity {
    /**
     * Intent extra key whose value is read into msgOwn, the conversation id.
     */
    public static final String MSG_OWN = "CONVERSATION_ID";
    public static final String CONVERSATION_COMP_ID = "CONVERSATION_COMP_ID";
    public static final String ORG_ID = "orgId";
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult;
     * OPEN_CAMERA is launched here, the others by callers of this activity.
     */
    public static final int OPEN_FILE = 1000;
    public static final int OPEN_CAMERA = 2001;
    public static final int GET_LOC = 2002;
    public static final int GET_IMG = 2003;
    public static final int TAKE_VIDEO = 2004;
    /**
     * Limit in seconds compared against the seconds counted by mPollTask in setTime: at 60 the
     * recording stops and is sent, and from 50 on a countdown replaces the level meter.
     */
    public static final int MAX_RECORD_LENGTH = 60; //语音最大长度

    @BindView(R.id.activity_chat_bottom_record_rel)
    RelativeLayout bottomRelView;
    @BindView(R.id.activity_chat_send_btn)
    TextView mButtonSend;
    @BindView(R.id.expand_chat_ways_lin)
    public LinearLayout ChatWaysLin;
    @BindView(R.id.expand_chat_ways_main)
    public ExpandChatWays gridView;  // 发送图片，拍照，文件，位置
    @BindView(R.id.activity_chat_morehandler_btn)
    ImageView mChatWaysImg;
    @BindView(R.id.ll_facechoose)
    View faceView;
    @BindView(R.id.activity_chat_msg_face)
    ImageView imgFace;
    @BindView(R.id.vp_contains)
    ViewPager vp_face;
    @BindView(R.id.iv_image)
    LinearLayout layout_point;
    @BindView(R.id.iv_head)
    public ImageView ivHead;
    @BindView(R.id.activity_chat_top_record_rel)
    RelativeLayout topLinView; // 语音弹窗
    @BindView(R.id.activity_chat_top_record_txt)
    TextView topLinTxtTitle; // 语音条改变提示文字view "松开结束录音" ,"手指上滑,取消"
    @BindView(R.id.activity_chat_top_record_time)
    TextView topLinTxtTime; // 语音条已录下时间
    @BindView(R.id.activity_chat_send_record_voice)
    ImageView mImgIconRecord; // 上下切换
    @BindView(R.id.activity_chat_top_record_pro)
    LinearLayout mVUMeterLayout;
    @BindView(R.id.activity_chat_msg_et)
    EditText mEditTextInput;

    @BindView(R.id.iv_chat_record)
    ImageView recordBtn;

    @BindView(R.id.tv_count_down)
    TextView tvCountDown;

    @BindView(R.id.float_datetime)
    TextView tvFloatDateTime;

    @BindView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rv_message_list)
    public RecyclerView rvMsgList;

    @BindView(R.id.iv_cancel_record)
    ImageView ivCancelRecord;

    @BindView(R.id.rl_message_container)
    ViewGroup msgContainer;

    protected GXConversation conversation;

    /**
     * These flags mirror panel visibility and must be changed together with setVisibility, or the
     * toggles below open and close the wrong panel.
     */
    private boolean isChatWaysLinGone = true;
    private boolean isVoiced = false; // 语音是否可见
    /**
     * 1 means idle and 2 means a recording is running; myTouchEvent only starts from 1 and only
     * finishes from 2.
     */
    private int recordState = 1;
    private InputMethodManager inputMethodManager;
    private ChatMsgAdapter mChatMsgAdapter;
    /**
     * Created with the activity, so posted tasks run on the main thread, where they may touch
     * views.
     */
    private Handler mHandler = new Handler();

    /**
     * Posted rather than called directly on release and at the time limit; stop() also removes it
     * so a pending post does not run twice.
     */
    private Runnable mStopRecordingTask = () -> stop();
    private SoundMeter mSensor;
    /**
     * Whole seconds elapsed in the current recording, reset to 0 by start() and stop().
     */
    int progress = 0;
    // 表情

    private boolean faceViewGone = true;
    /**
     * Index i holds the adapter of pager page i + 1, because page 0 is an empty placeholder.
     */
    private List<FaceAdapter> faceAdapters;
    private List<List<ChatEmoji>> emojis;
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> pointViews;
    /**
     * Index into faceAdapters for the selected pager page, kept equal to pager position minus one.
     */
    private int current = 0;

    /**
     * Once true, onRefresh returns at once; nothing in this class sets it back to false.
     */
    private boolean allFetched = false;

    /**
     * When false, typing no longer swaps the send button and the plus button.
     */
    private boolean needVoice = true;


    /**
     * File path of the photo the camera is asked to write; kept across activity recreation through
     * onSaveInstanceState so onActivityResult can still send it.
     */
    private String picUrl;

    /**
     * msgOwn is the conversation id, compId the component id, instance the current instance id and
     * orgId the organization id; all are resolved in onCreate.
     */
    protected String msgOwn, compId, instance, orgId;
    protected abstract GXConversationType getMsgType();
    /**
     * Returning null makes loadMessage fall back to the conversation manager's own query.
     */
    protected abstract List<GXMessage> queryMessages(int position, int pageSize);
    protected abstract String getCompId(Context context, String msgOwn);
    protected abstract View getListHeaderView(Context context);
    /**
     * Returning -1 makes onRefresh ask the conversation manager for the count.
     */
    protected abstract int getCount();
    /**
     * Passed as the ordering argument of findMessageByConversation when the subclass query returns
     * null.
     */
    protected abstract String orderMsg();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the chat is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        msgOwn = getIntent().getStringExtra(MSG_OWN);
        compId = getIntent().getStringExtra(CONVERSATION_COMP_ID);
        orgId = getIntent().getStringExtra(ORG_ID);

        // Falls back to the organization the user currently has selected.
        if (TextUtils.isEmpty(orgId)) {
            orgId = GXClient.getInstance().getUserInfoManager().getCurOrgId();
        }
        // A serialized conversation in the intent wins; ids not given as separate extras are taken
        // from it.
        if (getIntent().hasExtra("conversation")) {
            conversation = (GXConversation) getIntent().getSerializableExtra("conversation");
            if (TextUtils.isEmpty(msgOwn)) {
                msgOwn = conversation.getId();
            }
            if (TextUtils.isEmpty(compId)) {
                compId = conversation.getComponentId();
            }
        } else {
            // Without a conversation object or an id there is nothing to open, so the screen shows
            // a failure toast and closes before any view is set up.
            if (TextUtils.isEmpty(msgOwn)) {
                ToastUtil.showFailToast(this);
                finish();
                return;
            }
            // An existing conversation is looked up by type, id and component; if none exists, a
            // local one is built, titled from the contact name for single chats or the group name
            // for group chats.
            conversation = GXClient.getInstance().getConversationManager().getGXConversation(getMsgType(), msgOwn, compId);
            if (conversation == null) {
                conversation = new GXConversation();
                conversation.setId(msgOwn);
                if (GXConversationType.SingleChat == getMsgType()) {
                    conversation.setTitle(GXClient.getInstance().getContactManager().getContactName(msgOwn));
                }else if (GXConversationType.GroupChat == getMsgType()) {
                    conversation.setTitle(GXClient.getInstance().getGroupManager().getGroupName(msgOwn));
                }
                conversation.setOrgId(orgId);
                conversation.setComponentId(getCompId(getApplicationContext(), msgOwn));
                conversation.setType(getMsgType());
            }


        }

        instance = GXClient.getInstance().getUserInfoManager().getCurInstanceId();
        // Still empty after both paths, the component id comes from the subclass.
        if (TextUtils.isEmpty(compId)) {
            compId = getCompId(getApplicationContext(), msgOwn);
        }


        AndroidBug5497Workaround.assistActivity(this);
        // Must run before initFaceView, since initViewPager builds one grid page per list in
        // emojis.
        emojis = FaceConversionUtil.getInstace(this).emojiLists;
        // Order matters: initView creates inputMethodManager and mChatMsgAdapter, which
        // initRecordView's listeners and the onRefresh call below rely on.
        initView();
        initRecordView();
        initFaceView();

        // If the activity was recreated while the camera was open, the saved photo path is
        // restored here and sent from onActivityResult.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picUrl")) {
                picUrl = savedInstanceState.getString("picUrl");
                Logger.d("picUrl onCreate");
            }
        }
        // Marks this conversation as the one on screen; onDestroy removes it again.
        GXClient.getInstance().getConversationManager().setCurConversation(conversation);
        // Loads the newest page of history.
        onRefresh();

        // Tapping a message closes one open bottom panel and the keyboard.
        mChatMsgAdapter.setOnItemClickListener(v -> {
            hiddenInputArea();
            inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
        });


        LoggerUtil.d("ChatActivity 会话id = " + conversation.getId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(picUrl)) {
            outState.putString("picUrl", picUrl);
        }
    }

    /**
     * The order is required: initPoint creates one dot per page from pageViews, and initFaceData's
     * page listener indexes pointViews.
     */
    private void initFaceView() {
        initFaceButton();
        initViewPager();
        initPoint();
        initFaceData();
    }

    /**
     * Only resets the flag; the attachment panel's visibility is left as it is.
     */
    public void hideBottomView() {
        isChatWaysLinGone = true;
    }

    /**
     * Closes the keyboard and whichever bottom panel is open, e.g. before a flow action runs.
     */
    public void hidChatView() {
        foldInputArea();
    }

    private void initFaceButton() {
        // Toggles the emoji panel; opening it hides the keyboard first and shows the panel after a
        // delay.
        imgFace.setOnClickListener(v -> {
            try {
                if (faceViewGone) {
                    inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0); // 隐藏系统自带的键盘
                    showFaceViewDelay();

                } else {
                    faceView.setVisibility(View.GONE);
                    faceViewGone = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows the emoji panel 300 ms after the keyboard hide request and closes the attachment and
     * voice panels so only one bottom area is open.
     */
    private void showFaceViewDelay() {
        faceView.postDelayed(() -> {
            faceView.setVisibility(View.VISIBLE);
            faceViewGone = false;
            if (!isChatWaysLinGone) {
                ChatWaysLin.setVisibility(View.GONE);
                isChatWaysLinGone = true;
            }

            if (isVoiced) {
                bottomRelView.setVisibility(View.GONE);
                isVoiced = false;
                bottomRelView.getRootView().requestLayout();
            }
        }, 300);
    }

    /**
     * Builds the pager pages: a transparent placeholder, one 7-column grid per emoji list, then
     * another placeholder. With 3 emoji lists there are 5 pages and positions 1 to 3 hold emojis.
     */
    private void initViewPager() {
        pageViews = new ArrayList<View>();

        View nullView1 = new View(this);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        faceAdapters = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(this);
            FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            // The tapped item is looked up in the adapter of the selected page (current), not
            // through the GridView passed in.
            view.setOnItemClickListener((parent, view1, position, id) -> {
                try {
                    ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
                    // The delete icon removes the character before the cursor. If everything from
                    // there to the end of the text is just "]", it deletes from the last "["
                    // instead: for "ab[x]" with the cursor at 5, start is 2 and the text becomes
                    // "ab".
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        int selection = mEditTextInput.getSelectionStart();
                        String text = mEditTextInput.getText().toString();
                        if (selection > 0) {
                            String tail = text.substring(selection - 1);
                            if ("]".equals(tail)) {
                                int start = text.lastIndexOf("[");
                                mEditTextInput.getText().delete(start, selection);
                                return;
                            }
                            mEditTextInput.getText().delete(selection - 1, selection);
                        }
                    }
                    // Any emoji with a character code is appended as an image span, size 25, built
                    // by FaceConversionUtil.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {

                        SpannableString spannableString = FaceConversionUtil.getInstace(AbstractChatActivity.this)
                                .addFace(AbstractChatActivity.this, emoji.getId(), emoji.getCharacter(), 25);
                        mEditTextInput.append(spannableString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        View nullView2 = new View(this);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * One 8x8 dot per page; the dots for both placeholder pages are hidden and dot 1 starts
     * highlighted, matching the first emoji page.
     */
    private void initPoint() {

        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.d1);
            LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);

            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * Opens on page 1, the first real emoji page, so current starts at 0.
     */
    private void initFaceData() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));

        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Keeps current pointing at the faceAdapters entry for this page.
                current = position - 1;

                draw_Point(position);

                // Landing on a placeholder bounces to the neighbouring real page. With 5 pages,
                // selecting 4 moves to 3 and selecting 0 moves to 1; the move selects again and
                // resets current.
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        vp_face.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_face.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Highlights the dot at index and clears the others; the loop starts at 1, so dot 0 is never
     * changed.
     */
    public void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * Empty text is ignored; otherwise the chat manager sends the body in this conversation.
     */
    protected void sentTextMsg(final String body) {
        if (TextUtils.isEmpty(body))
            return;
        GXClient.getInstance().getChatManager().sendTextMessage(conversation, body);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the switch and also skip
        // super.onActivityResult.
        if (resultCode != Activity.RESULT_OK)
            return;

        try {
            switch (requestCode) {
                case OPEN_FILE: // 选择本地打开文件
                    // Expects the picked file as a serialized File under "selectFile"; its MIME
                    // type from FileUtils picks the sendFile branch.
                    File sendFile = (File) data.getSerializableExtra("selectFile");
                    if (sendFile != null) {
                        sendFile(sendFile, FileUtils.getMimeType(sendFile));
                    }
                    break;
                case OPEN_CAMERA: // 启动系统相机
                    // Uses the path stored before the camera launched, restored in onCreate if the
                    // activity was recreated, then clears it so the photo is not sent twice.
                    if (!TextUtils.isEmpty(picUrl)) {
                        Logger.d("picUrl onActivityResult");
                        compressImg();
                        picUrl = null;
                    }
                    return;

                case GET_IMG:  // 单个或者多个图片
                    // Selected images are sent on a new thread, one second apart. Object.wait
                    // needs the monitor of the object it is called on, hence the synchronized
                    // block on the current thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (data == null || data.getStringArrayListExtra("img_select") == null) {
                                return;
                            }

                            ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
                            // The original-quality flag goes to sendPhotoMessage inverted, as its
                            // compress argument.
                            boolean isOriginal = data.getBooleanExtra("img_original",false);

                            if (imgList == null || imgList.size() == 0) {
                                return;
                            }

                            for (int i = 0; i < imgList.size(); i++) {
                                String path = imgList.get(i);
                                synchronized (Thread.currentThread()) {
                                    File imgFile = new File(path);

                                    if (!TextUtils.isEmpty(path) && imgFile.exists()) {
                                        sendFile(imgFile, FileUtils.getMimeType(imgFile), isOriginal);

                                        // 多张图片之间间隔发送
                                        if (i != imgList.size() - 1) {
                                            try {
                                                Thread.currentThread().wait(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }.start();
                    return;

                // The "video/exsyschat" type routes the file to sendFile's video branch; the
                // duration extra defaults to 0.
                case TAKE_VIDEO: // 发送视频
                    if (data != null && data.hasExtra("videoPath")) {
                        String videoPath = data.getStringExtra("videoPath");
                        int duration = data.getIntExtra("duration", 0);
                        File file = new File(videoPath);
                        if (file.exists()) {
                            sendFile(file, "video/exsyschat", duration, false);
                        }
                        LoggerUtil.d(videoPath);
                    }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for OPEN_FILE, TAKE_VIDEO and unknown codes; the camera and image cases return
        // earlier.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends with no duration and not as original quality.
     */
    private void sendFile(File file, String mime) {
        sendFile(file, mime, 0, false);
    }

    private void sendFile(File file, String mime, boolean isOriginal){
        sendFile(file, mime, 0, isOriginal);
    }

    /**
     * Picks the send call from the MIME type: video by the "video/exsyschat" prefix, photo by
     * "image/", voice by exact "audio/exsyschat", anything else as a plain file. type is the label
     * used in the toasts.
     */
    private void sendFile(File file, String mime, int duration, boolean isOriginal) {
        String type = "文件";
        try {
            if (mime != null && mime.startsWith("video/exsyschat")) {
                type = "视频";

                if (file == null || !file.exists() || file.length() == 0) {
                    ToastUtil.show(this, type + "不存在");
                    return;
                }
                // A frame read with MediaMetadataRetriever is compressed by BitmapUtil and sent
                // with the video path and duration.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());

                GXClient.getInstance().getChatManager().sendVideoMessage(conversation, file.getAbsolutePath(),
                        BitmapUtil.compressBitmapToByte(retriever.getFrameAtTime(), 36), duration);
                return;
            }

            if (mime != null && mime.startsWith("image/")) {
                type = "图片";

                if (file == null || !file.exists() || file.length() == 0) {
                    // The image branch can run on the GET_IMG background thread, so its toast goes
                    // through runOnUiThread.
                    showToastOnUiThread(type + "不存在");
                    return;
                }
                GXClient.getInstance().getChatManager().sendPhotoMessage(conversation, file.getAbsolutePath(), !isOriginal);
                return;
            }

            // Voice files skip the existence check; their duration in whole units comes from
            // SoundMeter.getAmrDuration.
            if (mime != null && mime.equals("audio/exsyschat")) {
                type = "语音";
                GXClient.getInstance().getChatManager().sendAudioMessage(conversation, file.getAbsolutePath(),
                        (int) SoundMeter.getAmrDuration(file));
                return;
            }
            if (file == null || !file.exists() || file.length() == 0) {
                ToastUtil.show(this, type + "不存在");
                return;
            }
            // Today's log file sets the shared FileUtils.isSendingLogFile flag before the send.
            if (FileUtils.isTodayLogFile(file)) {
                FileUtils.isSendingLogFile = true;
            }
            GXClient.getInstance().getChatManager().sendFileMessage(conversation, file.getAbsolutePath());

        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
            showToastOnUiThread(type + "发送失败");
        }

    }

    /**
     * Images are sent from a background thread (GET_IMG), so their toasts go through the UI
     * thread.
     */
    private void showToastOnUiThread(String text) {
        runOnUiThread(() -> ToastUtil.show(this, text));
    }

    /**
     * Sends the captured photo when the file exists; an empty path or missing file gives a failure
     * toast instead.
     */
    private void handOpenCameraResult(String picUrl) {
        try {
            if (!TextUtils.isEmpty(picUrl)) {
                File pFile = new File(picUrl);
                if (pFile.exists()) {
                    sendFile(pFile, FileUtils.getMimeType(pFile));
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when no capture is pending and otherwise passes picUrl on to be sent.
     */
    private void compressImg() {
        if (picUrl == null) {
            Logger.d("picUrl == null");
            return;
        }
        handOpenCameraResult(picUrl);

    }

    /**
     * Clears picUrl first, creates a timestamp-named .jpg (yyyyMMdd_HHmmss) through the file
     * service, records its path and asks the system camera to write there; the result arrives as
     * OPEN_CAMERA.
     */
    public void startSystemCameraActivity() {
        try {
            picUrl = null;

            File file = new File(GXClient.getInstance().getFileService().createImPhotoSendFile(
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg").getAbsolutePath());
            Uri fileUri = Uri.fromFile(file);

            if (fileUri == null) {
                ToastUtil.showFailToast(this);
                return;
            }
            picUrl = fileUri.getPath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            startActivityForResult(intent, OPEN_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the input bar, message list, floating date label, pull-to-refresh and keyboard-height
     * handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        View chatRoot = findViewById(R.id.activity_chat_root);
        chatRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.color_divide_light));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mChatWaysImg.setVisibility(View.VISIBLE); // 开屏+号
        mChatWaysImg.setOnClickListener(view -> setChatWaysLinVisibility());


        // Touching the input closes the attachment, voice and emoji panels; returning false lets
        // the EditText still take focus and open the keyboard.
        mEditTextInput.setOnTouchListener((view, motionEvent) -> {
            ChatWaysLin.setVisibility(View.GONE);
            isChatWaysLinGone = true;
            if (isVoiced) {
                bottomRelView.setVisibility(View.GONE);
                isVoiced = false;
                bottomRelView.getRootView().requestLayout();
            }
            ChatWaysLin.getRootView().requestLayout();
            try {
                if (!faceViewGone) {
                    faceView.setVisibility(View.GONE);
                    faceViewGone = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });

        // The keyboard's send action sends non-empty text and clears the field; true consumes the
        // action even when the text is empty.
        mEditTextInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEND) {
                if (!TextUtils.isEmpty(mEditTextInput.getText().toString())) {
                    sentTextMsg(mEditTextInput.getText().toString());
                    mEditTextInput.setText("");
                }
                return true;
            }
            return false;
        });

        mButtonSend.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mEditTextInput.getText().toString())) {
                sentTextMsg(mEditTextInput.getText().toString());
                mEditTextInput.setText("");
            }
        });


        // The adapter takes the subclass's header view only when one is supplied.
        View headView = getListHeaderView(context);
        if (headView != null) {
            mChatMsgAdapter = new ChatMsgAdapter(conversation, headView);
        } else {
            mChatMsgAdapter = new ChatMsgAdapter(conversation);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMsgList.setLayoutManager(layoutManager);
        rvMsgList.setAdapter(mChatMsgAdapter);
        layoutManager.findFirstVisibleItemPosition();

        // The floating date shows while the list is dragged, stays as it is during a fling and
        // hides once scrolling stops.
        rvMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {// 拖动滑动
                    tvFloatDateTime.setVisibility(View.VISIBLE);
                }else if (newState == RecyclerView.SCROLL_STATE_SETTLING) { // 惯性滑动
                } else { //正常不滑动
                    tvFloatDateTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The label comes from the first fully visible message. A null item or a message
                // without a time leaves it unchanged, and the text is only replaced when the date
                // changes.
                int index = layoutManager.findFirstCompletelyVisibleItemPosition();
                Logger.i("onScrollStateChanged: index = " + index);
                GXMessage msg = mChatMsgAdapter.getItem(index);
                if (msg == null || msg.getMsgTime() == null) {
                    return;
                }
                String lastTxt = tvFloatDateTime.getText().toString();
                String dateLabel = DateUtil.dateToString(msg.getMsgTime(), "yyyy年M月d日") + " " + DateUtil.getWeekOfDate(msg.getMsgTime());
                if (TextUtils.isEmpty(lastTxt) || !lastTxt.equals(dateLabel)) {
                    tvFloatDateTime.setText(dateLabel);
                }
            }

        });

        // Clicking the list folds all bottom panels and the keyboard.
        rvMsgList.setOnClickListener(v -> {
            foldInputArea();
        });

        // Pull-to-refresh loads the next older page through onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // 容器高度明显变化（如键盘弹出）时滚动到最后一条消息
        msgContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The first layout only records a baseline, since msgContentHeight starts at 0. After
            // that a change over 70 px, such as 1200 to 700 when the keyboard opens, scrolls to
            // the last item, while 1200 to 1180 does not.
            int height = msgContainer.getHeight();
            if (mChatMsgAdapter.getItemCount() > 1) {
                if (msgContentHeight > 0 && Math.abs(msgContentHeight - height) > 70) {
                    rvMsgList.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                }
            }
            msgContentHeight = height;

        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecordView() {
        // Sets up the recorder, the send/plus swap on typing, the voice panel toggle and the
        // record button's touch handling.
        mSensor = new SoundMeter();
        // 键盘事件
        mButtonSend.setVisibility(View.GONE);
        mEditTextInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: the send button hides and the plus button
                // returns.
                if (!needVoice) {
                    return;
                }
                if (TextUtils.isEmpty(mEditTextInput.getText().toString().trim())) {
                    mButtonSend.setVisibility(View.GONE);
                    mChatWaysImg.setVisibility(View.VISIBLE);
                } else {
                    mButtonSend.setVisibility(View.VISIBLE);
                    mChatWaysImg.setVisibility(View.GONE);
                }
            }


        });

        // The microphone icon toggles the voice panel; opening it hides the keyboard and closes
        // the attachment and emoji panels.
        mImgIconRecord.setOnClickListener(v -> {
            if (isVoiced) {
                bottomRelView.setVisibility(View.GONE);
                isVoiced = false;
                bottomRelView.getRootView().requestLayout();
            } else {
                inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);

                bottomRelView.setVisibility(View.VISIBLE);
                recordBtn.setVisibility(View.VISIBLE);
                isVoiced = true;
                if (!isChatWaysLinGone) {
                    ChatWaysLin.setVisibility(View.GONE);
                    isChatWaysLinGone = true;
                    ChatWaysLin.getRootView().requestLayout();

                }
                if (!faceViewGone) {
                    faceView.setVisibility(View.GONE);
                    faceViewGone = true;
                }
                bottomRelView.getRootView().requestLayout();
            }
        });

        // Converts the touch from button-relative coordinates to window coordinates by adding the
        // button's window position, the same space myTouchEvent uses for its bounds checks.
        recordBtn.setOnTouchListener((view, event) -> {

            int[] location = new int[2];
            recordBtn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            float left = event.getX() + location[0];
            float top = event.getY() + location[1];
            return myTouchEvent(event, left, top);
        });
    }

    /**
     * Last measured height of the message container, compared on each global layout pass.
     */
    private int msgContentHeight;
    /**
     * Time in milliseconds when the current recording started.
     */
    private long startVoiceT;
    /**
     * File being recorded into; cleared once its path has been handed to a delayed send.
     */
    private File voiceFile;
    /**
     * Handles press-and-hold recording. A press on the button starts recording and sets recordState from
     * 1 to 2. Releasing over topLinView cancels and deletes the file; releasing elsewhere sends
     * it. Returns false only when storage is not readable, so every other event keeps the gesture.
     */
    public boolean myTouchEvent(MotionEvent event, float x, float y) {
        try {
            if (!FileUtils.isStorageCardRd(this)) {
                return false;
            }
            // Touches are only handled while the voice panel is open.
            if (isVoiced) {
                int[] location = new int[2];
                recordBtn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标

                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                int[] del_location = new int[2];
                topLinView.getLocationInWindow(del_location); //获取在当前窗口内的绝对坐标
                int del_Y = del_location[1];
                int del_x = del_location[0];
                // A recording can start only from idle, on ACTION_DOWN inside the record button's
                // window bounds.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && (recordState == 1)) {
                    if (y >= btn_rc_Y
                            && y <= btn_rc_Y + recordBtn.getHeight()
                            && x > btn_rc_X
                            && x <= btn_rc_X
                            + recordBtn.getWidth()) {

                        // A press within 600 ms of the previous one starts nothing and leaves recordState
                        // at 1, so its ACTION_UP is skipped. lastPressTime is refreshed either
                        // way, so a run of quick taps keeps extending the lockout.
                        if ((new Date()).getTime() - lastPressTime < 600) {
                            handCurrentPress = false;
                            lastPressTime = new Date().getTime();
                        } else {
                            handCurrentPress = true;
                            lastPressTime = new Date().getTime();
                            topLinView.setVisibility(View.VISIBLE); // 语音条在最上面
                            topLinTxtTitle.setText("手指上滑,取消发送");
                            startVoiceT = (new Date()).getTime();
                            // Each recording gets a new .amr file with a random UUID name from the
                            // file service.
                            voiceFile = GXClient.getInstance().getFileService().createImAudioSendFile(
                                    UUID.randomUUID().toString() + ".amr");
                            start(voiceFile);
                            recordState = 2;
                        }
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && recordState == 2) { // 松开手势时执行录制完成
                    // Releases of presses that did not start a recording do nothing here.
                    if (handCurrentPress) {
                        // Stopping is posted to the handler, so it runs before the 100 ms delayed
                        // tasks queued below.
                        mHandler.post(mStopRecordingTask);
                        // A cancelled gesture, or a release over the top overlay, discards the
                        // recording: its file is deleted and the overlay hides after 100 ms.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL
                                || (y >= del_Y
                                && y <= del_Y + topLinView.getHeight()
                                && x >= del_x
                                && x <= del_x + topLinView.getWidth())) {
                            recordState = 1;
                            if (voiceFile != null && voiceFile.exists()){
                                if(!voiceFile.delete()) {
                                    Logger.e("delete voice file failed!");
                                }
                            }
                            mHandler.postDelayed(() -> topLinView.setVisibility(View.GONE), 100);
                        } else {
                            long voiceT = (new Date()).getTime();
                            recordState = 1;
                            // Elapsed milliseconds are divided by 1200. A 1100 ms hold gives 0, so
                            // the error sound plays and nothing is sent; a 2500 ms hold gives 2
                            // and the file is sent.
                            int time = (int) ((voiceT - startVoiceT) / 1200); // 计算录音时间
                            if (time < 1) {
                                new SoundPoolUtil().play(this, R.raw.record_error);
                                mHandler.postDelayed(() -> topLinView.setVisibility(View.GONE), 100);
                                return true;
                            }
                            String voicePath = voiceFile.getAbsolutePath();
                            // voiceFile is cleared before the delayed send, so the path captured
                            // in voicePath is what gets sent.
                            voiceFile = null;
                            // The send runs 100 ms later, after the posted stop has finished the
                            // recorder.
                            mHandler.postDelayed(() -> {
                                try {
                                    new SoundPoolUtil().play(AbstractChatActivity.this, R.raw.record_finish);
                                    File voice = new File(voicePath);
                                    sendFile(voice, "audio/exsyschat");
                                    topLinView.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }, 100);
                        }
                    }

                }
                // While a recording is active and UI updates are allowed, the overlay switches
                // between the cancel look (alert colors, cancel icon, meter hidden) and the normal
                // look, depending on whether the pointer is over topLinView.
                if (!mStopUiUpdate && handCurrentPress) {
                    if (y >= del_Y
                            && y <= del_Y + topLinView.getHeight()
                            && x >= del_x
                            && x <= del_x + topLinView.getWidth()){
                        topLinTxtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                        topLinTxtTime.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
                        topLinTxtTitle.setText(R.string.send_voice_cancel);
                        ivCancelRecord.setVisibility(View.VISIBLE);
                        mVUMeterLayout.setVisibility(View.GONE);

                    } else {
                        topLinTxtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                        topLinTxtTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                        topLinTxtTitle.setText(R.string.send_voice_tip);
                        ivCancelRecord.setVisibility(View.GONE);

                        mVUMeterLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path that passed the storage check returns true, so the button keeps receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * True when the current press started a recording; an ignored quick repeat press leaves it
     * false.
     */
    private boolean handCurrentPress = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (hiddenInputArea()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at most one panel, checking voice, then attachment, then emoji, and returns whether
     * one was closed.
     */
    private boolean hiddenInputArea() {
        if (isVoiced) {
            bottomRelView.setVisibility(View.GONE);
            bottomRelView.getRootView().requestLayout();
            isVoiced = false;
            return true;
        }
        if (!isChatWaysLinGone) {
            ChatWaysLin.setVisibility(View.GONE);
            isChatWaysLinGone = true;
            ChatWaysLin.getRootView().requestLayout();
            return true;
        }
        if (!faceViewGone) { // 表情栏显示
            faceView.setVisibility(View.GONE);
            faceViewGone = true;
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordState == 2) {
            stop();
            recordState = 1;
        }
        handCurrentPress = false;
        lastPressTime = 0L;
        GXClient.getInstance().getConversationManager().clearConversationUnread(conversation);
        GXClient.getInstance().getConversationManager().removeCurConversation();
    }


    private boolean mStopUiUpdate;

    @Override
    protected void onResume() {
        super.onResume();
        mStopUiUpdate = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(conversation.getId().hashCode());
        GXClient.getInstance().getMsgNotificationUtil().cancelNotificationView(conversation.getId());
    }


    @Override
    protected void onPause() {
        super.onPause();
        inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
        mStopUiUpdate = true;
    }

    /**
     * Resets the level bars to their baseline, starts SoundMeter on the file, starts the second
     * counter and the meter loop, and plays a start sound.
     */
    private void start(File file) {
        try {
            if (mDecibels != null) {
                for (int i = 0; i < mDecibels.length; i++) {
                    mDecibels[i] = DEFAULT_DECIBEL;
                }
            }
            mStopUiUpdate = false;
            mSensor.start(file, AbstractChatActivity.this);

            progress = 0;
            // The first tick comes after 10 ms, so the time reads 00:00:01 right after start and
            // advances once per second from then on.
            mHandler.postDelayed(mPollTask, 10);
            updateVUMeterView();
            new SoundPoolUtil().play(this, R.raw.record_finish);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the pending stop and the second counter, stops the sensor and sets mStopUiUpdate,
     * which also ends the meter loop on its next run.
     */
    private void stop() {
        try {
            progress = 0;
            mHandler.removeCallbacks(mStopRecordingTask);
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();
            mStopUiUpdate = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts seconds and reschedules itself every 1000 ms until stop() removes it.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            progress++;
            setTime(progress);
            mHandler.postDelayed(mPollTask, 1000);
        }
    };


    /**
     * Formats the count as hh:mm:ss with zero padding: 75 gives hour "0", minutes "1", seconds
     * "15", shown as 00:01:15.
     */
    private void setTime(int holdTime) {
        String hour = String.valueOf(holdTime / 60 / 60);
        String min = String.valueOf(holdTime / 60);
        String sec = String.valueOf(holdTime % 60);
        StringBuilder timeBuilder = new StringBuilder();
        if (hour.length() == 1) {
            timeBuilder.append("0").append(hour).append(":");
        } else if (hour.length() == 2) {
            timeBuilder.append(hour).append(":");
        }

        if (min.length() == 1) {
            timeBuilder.append("0").append(min).append(":");
        } else if (min.length() == 2) {
            timeBuilder.append(min).append(":");
        }

        if (sec.length() == 1) {
            timeBuilder.append("0").append(sec);
        } else if (sec.length() == 2) {
            timeBuilder.append(sec);
        }

        topLinTxtTime.setText(timeBuilder.toString());
        tvCountDown.setVisibility(View.GONE);
        // At 60 seconds the recording stops and is sent the same way as a normal release. With 1
        // to 10 seconds left the meter is replaced by a countdown: a count of 52 shows 8.
        int remain = MAX_RECORD_LENGTH - holdTime;
        if (remain <= 0) {
            mHandler.post(mStopRecordingTask);
            String voicePath = voiceFile.getAbsolutePath();
            voiceFile = null;
            mHandler.postDelayed(() -> {
                try {
                    new SoundPoolUtil().play(AbstractChatActivity.this, R.raw.record_finish);
                    File voice = new File(voicePath);
                    sendFile(voice, "audio/exsyschat");
                    topLinView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 100);

        } else if (remain <= 10) {
            // Setting mStopUiUpdate freezes the meter and the cancel/normal overlay switching for
            // the rest of the recording.
            mStopUiUpdate = true;
            mVUMeterLayout.setVisibility(View.GONE);
            tvCountDown.setVisibility(View.VISIBLE);
            tvCountDown.setText(String.valueOf(remain));
            topLinTxtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_alert));
            topLinTxtTitle.setText("即将自动发送");
        }




    }

    /**
     * Baseline bar height of 1 dp that each level value is added to.
     */
    private final int DEFAULT_DECIBEL = ScreenUtil.dip2px(1);
    /**
     * Bar heights in pixels, oldest first; each meter update shifts them left and appends the
     * newest level.
     */
    private int[] mDecibels;

    /**
     * Scales the recorder's peak amplitude to three times the meter height. With a height of 40 px
     * the cap is 120, so an amplitude of 16384 gives 60 px. The method also schedules its next run
     * in 130 ms.
     */
    private void updateVUMeterView() {
        if (mSensor == null || mSensor.getMediaRecorder() == null) return;
        int MAX_VU_SIZE = mVUMeterLayout.getMeasuredHeight() * 3;

        int vuSize = (int) (mSensor.getMediaRecorder().getMaxAmplitude() * MAX_VU_SIZE / 32768F);
        Logger.i("MediaRecorder: vuSize = " + vuSize + ", amplitude = " + mSensor.getMediaRecorder().getMaxAmplitude());
        runOnUiThread(() -> {
            mHandler.postDelayed(mUpdateVUMetur, 130);
        });
        // The bars are built on the first call: count is width / (bar width + margin). With 12 px
        // bars, 6 px margins and a 360 px width, that gives 20 bars.
        if (mVUMeterLayout.getChildCount() < 5) {
            int width = mVUMeterLayout.getMeasuredWidth();
            int viewW = ScreenUtil.dip2px(4);
            int margin = viewW / 2;
            int count = width / (viewW + margin);
            mDecibels = new int[count];
            for (int i = 0; i < count; i++) {
                mDecibels[i] = margin;
                View view = new View(context);
                LayoutParams params = new LayoutParams(
                        viewW,
                        margin);

                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                params.setMarginStart(margin);
                view.setLayoutParams(params);
                mVUMeterLayout.addView(view);
            }
        }
        // Drops the oldest height so the newest level can go in the last slot, giving a scrolling
        // history.
        System.arraycopy(mDecibels, 1, mDecibels, 0, mDecibels.length - 1);
        mDecibels[mDecibels.length - 1] = DEFAULT_DECIBEL + vuSize;

        for (int i = 0; i < mDecibels.length && i < mVUMeterLayout.getChildCount(); i++) {
            View view = mVUMeterLayout.getChildAt(i);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.height = mDecibels[i];
            view.setLayoutParams(params);
        }
    }

    /**
     * Repeats the meter update every 130 ms while mStopUiUpdate is false; stop() ends the loop
     * through that flag, not by removing the callback.
     */
    private Runnable mUpdateVUMetur = new Runnable() {
        @Override
        public void run() {
            if (!mStopUiUpdate) {
                updateVUMeterView();
            }
        }
    };

    /**
     * Asks the subclass first, then the conversation manager, and inserts the batch at the top of
     * the list. When the batch is all the adapter holds, it scrolls to the bottom and refreshes
     * the conversation's last time and text if the newest message differs.
     */
    private void loadMessage(int start, int maxResults) {
        Logger.i("loadMessage start = " + start + ", limit = " + maxResults);
        List<GXMessage> tempList = queryMessages(start, maxResults);
        if (tempList == null) {
            tempList = GXClient.getInstance().getConversationManager().findMessageByConversation(conversation, start, maxResults, orderMsg());
        }
        if (tempList != null) {
            mChatMsgAdapter.insertMessage(tempList, 0);
        }
        if (tempList != null && tempList.size() == mChatMsgAdapter.getItemCount()) {
            rvMsgList.smoothScrollToPosition(mChatMsgAdapter.getItemCount() - 1);
            GXMessage lastMessage = tempList.get(tempList.size() -1);
            if (lastMessage.getMsgTime().getTime() != conversation.getLastTime().getTime()) {
                GXClient.getInstance().getConversationManager().updateConversation(
                        conversation, lastMessage.getMsgTime(), lastMessage.getText());
            }
        }

    }

    private long lastPressTime = 0L;

    /**
     * Pages backward in blocks of 10. With 25 messages: 0 loaded gives loadMessage(15, 10), 10
     * loaded gives (5, 10), 20 loaded gives (0, 5), and 25 loaded sets allFetched and, because 25
     * exceeds 10, shows the no-more toast.
     */
    public void onRefresh() {
        // Stops the refresh spinner first, so every early return below also clears it.
        swipeRefreshLayout.setRefreshing(false);
        if (allFetched)
            return;
        int count = getCount();
        if (count == -1) {
            count = GXClient.getInstance().getConversationManager().findMessageCount(conversation);
        }
        // A count of 0 returns without setting allFetched, so later refreshes query the count
        // again.
        if (count == 0)
            return;
        int remaining = count - mChatMsgAdapter.getItemCount();
        if (remaining <= 0) {
            if (count > 10) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, "没有更多消息");
            }
            allFetched = true;

        } else if (remaining >= 10) {
            loadMessage(remaining - 10, 10);
        } else {
            loadMessage(0, remaining);
        }

    }

    /**
     * Toggles the attachment panel; opening it hides the keyboard and closes the voice and emoji
     * panels.
     */
    public void setChatWaysLinVisibility() {
        if (isChatWaysLinGone) {
            inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);
            ChatWaysLin.setVisibility(View.VISIBLE);
            isChatWaysLinGone = false;
            if (isVoiced) {
                bottomRelView.setVisibility(View.GONE);
                isVoiced = false;
                bottomRelView.getRootView().requestLayout();
            }
            if (!faceViewGone) {
                faceView.setVisibility(View.GONE);
                faceViewGone = true;
            }
        } else {
            ChatWaysLin.setVisibility(View.GONE);
            isChatWaysLinGone = true;
        }
        ChatWaysLin.getRootView().requestLayout();
    }

    /**
     * Unlike hiddenInputArea, which closes one panel, this hides the keyboard and closes every
     * panel at once.
     */
    private void foldInputArea() {
        inputMethodManager.hideSoftInputFromWindow(mEditTextInput.getWindowToken(), 0);

        ChatWaysLin.setVisibility(View.GONE);
        isChatWaysLinGone = true;

        if (isVoiced) {
            bottomRelView.setVisibility(View.GONE);
            isVoiced = false;
            bottomRelView.getRootView().requestLayout();
        }
        if (!faceViewGone) {
            faceView.setVisibility(View.GONE);
            faceViewGone = true;
        }
        ChatWaysLin.getRootView().requestLayout();
    }

}
