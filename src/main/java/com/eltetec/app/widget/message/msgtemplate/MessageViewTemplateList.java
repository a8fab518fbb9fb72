/*
 * Picks the template for a message by trying an ordered array of templates. The index of the first
 * template whose accept returns true serves as the row's view type. When no template accepts, the
 * message is logged and handled by a single lazily created UnknownMessageViewTemplate.
 */
package com.eltetec.app.widget.message.msgtemplate;

import com.eltetec.android.model.GXMessage;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;

public class MessageViewTemplateList {
	private MessageViewTemplate[] templates;
	private UnknownMessageViewTemplate unknownMessageViewTemplate;

	public MessageViewTemplateList(MessageViewTemplate[] templates) {
		this.templates = templates;
	}

	/**
	 * The count equals the array length only, so the unknown template has no view-type slot of its
	 * own.
	 */
	public int getViewTypeCount() {
		return this.templates.length;
	}

	public int getItemViewType(GXMessage message, int position, ChatMessageAdapter adapter) {
		// Templates are tried in array order and the first match wins. Reordering the array
		// changes which handler a message gets wherever accept rules overlap.
		for (int i = 0; i < this.templates.length; i++) {
			MessageViewTemplate template = this.templates[i];
			if (template.accept(message, position, adapter)) {
				return i;
			}

		}
		// -1 means that no template accepted the message. Callers using this value directly must
		// not index the array with it.
		return -1;
	}

	public MessageViewTemplate getItemViewTemplate(GXMessage message, int position, ChatMessageAdapter adapter) {
		int type = getItemViewType(message, position, adapter);
		if (type == -1) {
			LoggerUtil.e("未知消息类型："+message.getText());
			// The fallback is created on first need and then reused for every unmatched message.
			if (this.unknownMessageViewTemplate == null) {
				this.unknownMessageViewTemplate = new UnknownMessageViewTemplate();
			}
			return this.unknownMessageViewTemplate;
		}
		return this.templates[type];
	}
}
