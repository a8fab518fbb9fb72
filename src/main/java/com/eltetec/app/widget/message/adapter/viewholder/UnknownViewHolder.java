/*
 * Fallback row for a message type no other holder shows. It inflates the extend_task_close layout
 * and puts the message's text into its text view.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;

/**
 * 未知消息类型
 */
public class UnknownViewHolder extends BaseViewHolder {

    /**
     * The text view is looked up by the extend_task_close id. Its field is declared below the
     * constructor, which Java allows.
     */
    private UnknownViewHolder(View itemView) {
        super(itemView);
        textView = (TextView)itemView.findViewById(R.id.extend_task_close);
    }

    private TextView textView;

    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        textView.setText(message.getText());
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.extend_task_close, parent, false);
        return new UnknownViewHolder(itemView);
    }
}
