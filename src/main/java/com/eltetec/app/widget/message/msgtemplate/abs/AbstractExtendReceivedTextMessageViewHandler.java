/*
 * Abstract handler for a received message shown in the left text bubble, with a body string and a
 * leading icon supplied by the subclass. The constructor inflates chat_item_txt_left and looks up
 * its views. bindMessage shows or hides the sender name and icon according to isShowSender,
 * restyles the body, sets its text from getMessageBody and draws getMessageIcon to its left.
 */
package com.eltetec.app.widget.message.msgtemplate.abs;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.android.model.GXMessage;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public abstract class AbstractExtendReceivedTextMessageViewHandler extends AbstractMessageViewHandler {
	private View convertView;

	private TextView senderName;
	private TextView messageBody;
	private TextView messageTime;
	private ImageView senderIcon;
	private RelativeLayout clickLayout;
	private ChatMessageAdapter adapter;

	public AbstractExtendReceivedTextMessageViewHandler(ChatMessageAdapter adapter) {
		super();
		this.adapter=adapter;
		this.convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_txt_left, null);

		this.dateTimeView = (TextView) convertView.findViewById(R.id.chat_datetime);
		this.senderName = (TextView) convertView.findViewById(R.id.chat_item_txt_left_name);
		this.messageBody = (TextView) convertView.findViewById(R.id.chat_item_txt_left_msgcount);
		this.messageTime = (TextView) convertView.findViewById(R.id.chat_item_txt_left_time);
		this.senderIcon = (ImageView) convertView.findViewById(R.id.chat_item_txt_left_icon);
		this.clickLayout = (RelativeLayout) convertView
				.findViewById(R.id.chat_item_txt_left_clicklayout);

	}

	@Override
	public void bindMessage(GXMessage message, int position, ChatMessageAdapter adapter) {
		super.bindMessage(message, position, adapter);
		// When the sender is hidden, its views are set to GONE and the name and icon callbacks are
		// skipped.
		if (isShowSender()) {
			this.senderIcon.setVisibility(ViewGroup.VISIBLE);
			this.senderIcon.setOnClickListener(new IconClickImp(message));

			this.senderName.setVisibility(ViewGroup.VISIBLE);
			String name = getSenderName(message, position, adapter);
			// A null name is shown as empty text.
			this.senderName.setText(name != null ? name : "");

			getSenderIcon(message, position, adapter, this.senderIcon);
		} else {
			this.senderIcon.setVisibility(ViewGroup.GONE);
			this.senderName.setVisibility(ViewGroup.GONE);
		}

 		// The colour and the 13 sp size are reset on every bind, overriding the layout's values.
 		// activity is an inherited field, read here after super.bindMessage.
 		this.messageBody.setTextColor(this.activity.getResources().getColor(R.color.recent_chat_item_msg));
		this.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		this.messageBody.setText(getMessageBody(message, position, adapter));

		Drawable d =  getMessageIcon(message, position, adapter);
		// getMessageIcon must not return null, because setBounds is called on its result directly.
		// The bounds form an 18 dp square, which is needed because setCompoundDrawables draws with
		// the bounds as given.
		d.setBounds(0, 0, BitmapUtil.dip2px(adapter.getActivity(), 18), BitmapUtil.dip2px(adapter.getActivity(), 18));
		messageBody.setCompoundDrawables(d,null,null,null);

	}

	@Override
	public View getView() {
		return convertView;
	}

	protected abstract boolean isShowSender();

	/**
	 * A static helper that builds two spaces, the text, three spaces, then the time. For example,
	 * the text "ok" sent at 09:30 gives "  ok   09:30".
	 */
	public static String getBody(GXMessage message, int position, ChatMessageAdapter adapter) {
		return "  " + message.getText() + "   " + DateUtil.dateToString(message.getMsgTime(), "HH:mm");
	}

	protected abstract String getMessageBody(GXMessage message, int position, ChatMessageAdapter adapter);

	protected abstract Drawable getMessageIcon(GXMessage message, int position, ChatMessageAdapter adapter);

	protected abstract String getSenderName(GXMessage message, int position, ChatMessageAdapter adapter);

	protected abstract void getSenderIcon(GXMessage message, int position, ChatMessageAdapter adapter, ImageView senderIconView);

}
