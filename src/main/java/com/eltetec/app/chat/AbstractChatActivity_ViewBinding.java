/*
 * Looks up the chat screen's input bar, voice-recording panel, emoji pages, message list and
 * countdown views by resource id and stores them in fields of a chat activity, then clears those
 * fields again on unbind. The constructor needs the layout already inflated in source, because
 * every lookup is required and fails loudly otherwise. unbind reverses the constructor field by
 * field, after the parent binding has done its own unbinding.
 */
package com.eltetec.app.chat;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.ExpandChatWays;

/**
 * Typed on T so any subclass of the chat activity shares these bindings; the parent binding is
 * called first in both the constructor and unbind.
 */
public class AbstractChatActivity_ViewBinding<T extends AbstractChatActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public AbstractChatActivity_ViewBinding(T target, View source) {
    // The parent binding handles the base activity's views before this class adds the
    // chat-specific ones.
    super(target, source);

    // Each Utils.findRequiredViewAsType call throws IllegalStateException if the id is absent from
    // source or the view is not of the given class; the quoted string names the field in that
    // message.
    target.mEditTextInput = Utils.findRequiredViewAsType(source, R.id.activity_chat_msg_et, "field 'mEditTextInput'", EditText.class);
    target.mButtonSend = Utils.findRequiredViewAsType(source, R.id.activity_chat_send_btn, "field 'mButtonSend'", TextView.class);
    target.ChatWaysLin = Utils.findRequiredViewAsType(source, R.id.expand_chat_ways_lin, "field 'ChatWaysLin'", LinearLayout.class);
    target.mChatWaysImg = Utils.findRequiredViewAsType(source, R.id.activity_chat_morehandler_btn, "field 'mChatWaysImg'", ImageView.class);
    target.mImgIconRecord = Utils.findRequiredViewAsType(source, R.id.activity_chat_send_record_voice, "field 'mImgIconRecord'", ImageView.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.iv_chat_record, "field 'recordBtn'", ImageView.class);
    target.bottomRelView = Utils.findRequiredViewAsType(source, R.id.activity_chat_bottom_record_rel, "field 'bottomRelView'", RelativeLayout.class);
    target.topLinView = Utils.findRequiredViewAsType(source, R.id.activity_chat_top_record_rel, "field 'topLinView'", RelativeLayout.class);
    target.topLinTxtTitle = Utils.findRequiredViewAsType(source, R.id.activity_chat_top_record_txt, "field 'topLinTxtTitle'", TextView.class);
    target.topLinTxtTime = Utils.findRequiredViewAsType(source, R.id.activity_chat_top_record_time, "field 'topLinTxtTime'", TextView.class);
    target.mVUMeterLayout = Utils.findRequiredViewAsType(source, R.id.activity_chat_top_record_pro, "field 'mVUMeterLayout'", LinearLayout.class);
    target.ivCancelRecord = Utils.findRequiredViewAsType(source, R.id.iv_cancel_record, "field 'ivCancelRecord'", ImageView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.rvMsgList = Utils.findRequiredViewAsType(source, R.id.rv_message_list, "field 'rvMsgList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvFloatDateTime = Utils.findRequiredViewAsType(source, R.id.float_datetime, "field 'tvFloatDateTime'", TextView.class);
    target.vp_face = Utils.findRequiredViewAsType(source, R.id.vp_contains, "field 'vp_face'", ViewPager.class);
    target.imgFace = Utils.findRequiredViewAsType(source, R.id.activity_chat_msg_face, "field 'imgFace'", ImageView.class);
    target.layout_point = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'layout_point'", LinearLayout.class);
    // faceView is fetched with findRequiredView and no class check, so any View type is accepted.
    target.faceView = Utils.findRequiredView(source, R.id.ll_facechoose, "field 'faceView'");
    // gridView is cast to the app's ExpandChatWays widget rather than a framework class, so the
    // layout must use that widget under this id.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.expand_chat_ways_main, "field 'gridView'", ExpandChatWays.class);
    target.msgContainer = Utils.findRequiredViewAsType(source, R.id.rl_message_container, "field 'msgContainer'", ViewGroup.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied into a local before super.unbind() so the clearing below does not depend on what the
    // parent leaves in this.target.
    T target = this.target;
    super.unbind();

    // Nulling every field drops the activity's references into the view tree once unbinding is
    // done.
    target.mEditTextInput = null;
    target.mButtonSend = null;
    target.ChatWaysLin = null;
    target.mChatWaysImg = null;
    target.mImgIconRecord = null;
    target.recordBtn = null;
    target.bottomRelView = null;
    target.topLinView = null;
    target.topLinTxtTitle = null;
    target.topLinTxtTime = null;
    target.mVUMeterLayout = null;
    target.ivCancelRecord = null;
    target.ivHead = null;
    target.rvMsgList = null;
    target.swipeRefreshLayout = null;
    target.tvFloatDateTime = null;
    target.vp_face = null;
    target.imgFace = null;
    target.layout_point = null;
    target.faceView = null;
    target.gridView = null;
    target.msgContainer = null;
    target.tvCountDown = null;
  }
}
