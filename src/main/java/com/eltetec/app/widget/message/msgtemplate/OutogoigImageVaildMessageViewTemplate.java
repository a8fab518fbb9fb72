/*
 * Routes outgoing image messages that reached the server or the peer, and whose local file passes
 * FileUtils.validFile, to a row built by AbstractOutogoigImageVaildMessageViewTemplate over the
 * right-side photo layout. The only override returns null from appendExtraIndex.
 */
package com.eltetec.app.widget.message.msgtemplate;

import android.view.View;

import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.widget.message.adapter.ChatMessageAdapter;
import com.eltetec.app.widget.message.msgtemplate.abs.AbstractOutogoigImageVaildMessageViewTemplate;
import com.eltetec.base.message.GXMessageWay;
import com.eltetec.base.utils.FileUtils;

/**
 * 用来展示成功发送且本地文件有效的图片外发消息样式
 *
 */
public class OutogoigImageVaildMessageViewTemplate implements MessageViewTemplate {

    @Override
    public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
        return new AbstractOutogoigImageVaildMessageViewTemplate(convertView, adapter){

            @Override
            public String appendExtraIndex() {
                return null;
            }
        };
    }

    /**
     * The file check runs last and only for sent outgoing images. A message failing it goes to
     * OutogoigImageDownloadingMessageViewTemplate, whose accept negates this same check.
     */
    @Override
    public boolean accept(GXMessage message, int position, ChatMessageAdapter adapter) {
        boolean accept=message.getMessageContentType() == GXMessageContentType.IMAGE && GXMessageWay.Outgoing == message.getWay()
                && (GXMessageStatus.SentToServer == message.getStatus() || GXMessageStatus.SentToClient == message.getStatus());
        if (!accept) {
            return false;
        }
        return FileUtils.validFile(message.getFilePath(), message.getFileSize());
    }
}
