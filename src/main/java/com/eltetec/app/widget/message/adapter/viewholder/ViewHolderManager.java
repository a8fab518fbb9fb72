/*
 * Turns an integer view type into a newly built chat-row view holder. It creates one
 * LayoutInflater from the parent's context and passes it, with the parent, to the static build
 * method of the holder class chosen by a single switch. The method keeps no state, so any thread
 * that may inflate views can call it repeatedly.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.eltetec.app.widget.message.adapter.ViewType;

public class ViewHolderManager {

    /**
     * ViewType.TYPE_HEAD_VIEW has no case. Like any other unlisted value, it falls to the default
     * and gets UnknownViewHolder.
     */
    public static BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so every holder inflates with the same
        // theme and resources as the list that will hold it.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The null start value never reaches the return: each case assigns a holder, and so does
        // the default branch.
        BaseViewHolder viewHolder = null;
        // Send and receive pairs are not numbered in one order. Text, photo, video, location and
        // share put receive first, while audio, file and workflow put send first. The cases use the
        // ViewType codes that ChatMsgAdapter returns as view types.
        switch (viewType) {
            // Each case calls only the matching build method. Adding a message type means adding a
            // ViewType code here, or its rows will show as unknown.
            case ViewType.TYPE_RECEIVE_TEXT:
                viewHolder = ReceiveTextViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_TEXT:
                viewHolder = SendTextViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_PHOTO:
                viewHolder = ReceivePhotoViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_PHOTO:
                viewHolder = SendPhotoViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_VIDEO:
                viewHolder = ReceiveVideoViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_VIDEO:
                viewHolder = SendVideoViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_AUDIO:
                viewHolder = SendAudioViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_AUDIO:
                viewHolder = ReceiveAudioViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_LOCATION:
                viewHolder = ReceiveLocationViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_LOCATION:
                viewHolder = SendLocationViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_FILE:
                viewHolder = SendFileViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_FILE:
                viewHolder = ReceiveFileViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_SHARE:
                viewHolder = ReceiveShareViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_SHARE:
                viewHolder = SendShareViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_SEND_WORK_FLOW:
                viewHolder = SendWorkFlowViewHolder.build(layoutInflater, parent);
                break;
            case ViewType.TYPE_RECEIVE_WORK_FLOW:
                viewHolder = ReceiveWorkFlowViewHolder.build(layoutInflater, parent);
                break;
            // Codes with no case, including negative or future ones, land here rather than
            // throwing, so the list still shows a placeholder row.
            default:
                viewHolder = UnknownViewHolder.build(layoutInflater, parent);
        }
        // The caller receives whatever the chosen build method returned. The switch adds no
        // wrapping and no caching.
        return viewHolder;
    }


}
