package com.eltetec.app.widget.message.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Maps an integer view type to the matching send or receive view holder for a chat row.
 */
public class ViewHolderManager {

    /**
     * Type 9 has no case. Like any other unlisted value, it falls to the default and gets
     * UnknownViewHolder.
     */
    public static BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder viewHolder = null;
        // Send and receive pairs are not numbered in one order. Text, photo, video, location and
        // share put receive first, while audio, file and workflow put send first. Keep these
        // numbers in step with whatever produces the view types.
        switch (viewType) {
            case 1:
                viewHolder = ReceiveTextViewHolder.build(layoutInflater, parent);
                break;
            case 2:
                viewHolder = SendTextViewHolder.build(layoutInflater, parent);
                break;
            case 3:
                viewHolder = ReceivePhotoViewHolder.build(layoutInflater, parent);
                break;
            case 4:
                viewHolder = SendPhotoViewHolder.build(layoutInflater, parent);
                break;
            case 5:
                viewHolder = ReceiveVideoViewHolder.build(layoutInflater, parent);
                break;
            case 6:
                viewHolder = SendVideoViewHolder.build(layoutInflater, parent);
                break;
            case 7:
                viewHolder = SendAudioViewHolder.build(layoutInflater, parent);
                break;
            case 8:
                viewHolder = ReceiveAudioViewHolder.build(layoutInflater, parent);
                break;
            case 10:
                viewHolder = ReceiveLocationViewHolder.build(layoutInflater, parent);
                break;
            case 11:
                viewHolder = SendLocationViewHolder.build(layoutInflater, parent);
                break;
            case 12:
                viewHolder = SendFileViewHolder.build(layoutInflater, parent);
                break;
            case 13:
                viewHolder = ReceiveFileViewHolder.build(layoutInflater, parent);
                break;
            case 14:
                viewHolder = ReceiveShareViewHolder.build(layoutInflater, parent);
                break;
            case 15:
                viewHolder = SendShareViewHolder.build(layoutInflater, parent);
                break;
            case 16:
                viewHolder = SendWorkFlowViewHolder.build(layoutInflater, parent);
                break;
            case 17:
                viewHolder = ReceiveWorkFlowViewHolder.build(layoutInflater, parent);
                break;
            default:
                viewHolder = UnknownViewHolder.build(layoutInflater, parent);
        }
        return viewHolder;
    }


}
