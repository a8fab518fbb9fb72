/*
 * Lists notification sounds and shows a check mark on the one whose URL matches checkUrl. Tapping
 * a row makes it the checked one, plays it once, saves it through VoiceService as the chosen
 * sound, and rebinds all rows so the mark moves.
 */
package com.eltetec.app.me.voiceset;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.app.R;

import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.ViewHolder> {

    private List<ImVoice> voiceList;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row has been
     * created; the click handler and playVoice use it.
     */
    private Context context;
    /**
     * URL of the checked sound, compared on bind as a plain string with each voice's URL.
     */
    private String    checkUrl;

    VoiceAdapter(List<ImVoice> voiceList) {
        this.voiceList = voiceList;
    }

    void setCheckUrl(String url) {
        this.checkUrl = url;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_voice, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final ImVoice voice = voiceList.get(position);
        viewHolder.tvName.setText(voice.getName());
        // TextUtils.equals compares the strings exactly and treats two nulls as equal.
        if (TextUtils.equals(checkUrl, voice.getUrl())) {
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivStatus.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(v -> {
            checkUrl = voice.getUrl();
            playVoice(checkUrl);
            VoiceService.getInstance(context).saveVoice(voice);
            // notifyDataSetChanged redraws every row, which is how the previously checked row
            // loses its mark.
            notifyDataSetChanged();
        });
    }

    private void playVoice(String url) {
        try{
            Uri uri;
            // The system entry stores the default notification URI string, so for it the default
            // is resolved again through RingtoneManager; every other URL is parsed directly. A
            // null url, or a ringtone that cannot be loaded, ends in the catch and nothing plays.
            if (url.equals(VoiceService.getInstance(context).getSystemVoiceUri())){
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }else {
                uri = Uri.parse(url);
            }
            Ringtone r = RingtoneManager.getRingtone(context, uri);
            r.play();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return voiceList == null ? 0 : voiceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView  tvName;
        ImageView ivStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivStatus = (ImageView) itemView.findViewById(R.id.iv_check_status);
        }
    }
}
