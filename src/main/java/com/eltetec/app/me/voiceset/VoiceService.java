/*
 * Stores and reads the user's chosen notification sound as a URL and name pair in the
 * "voice_setting" preferences. It also builds the entry that represents the system default
 * notification sound. Callers create a new instance for each use, and it holds nothing but a
 * Context.
 */
package com.eltetec.app.me.voiceset;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.droidlover.xdroidmvp.cache.SharedPref;

public class VoiceService {

    public final static String VOICE_SETTING = "voice_setting";
    public final static String VOICE_URL     = "voice_url";
    public final static String VOICE_NAME    = "voice_name";

    /**
     * 提示音是否开启
     */
    public static String NOTICE_VOICE      = "notice_voice";
    /**
     * Key of the boolean in the NOTICE_VOICE preferences that VoiceSetActivity reads with a
     * default of true.
     */
    public static String VOICE_DEFAULT     = "voice_default";

    private Context context;

    /**
     * Returns a new object on each call; nothing is shared or cached between calls.
     */
    public static VoiceService getInstance(Context context) {
        return new VoiceService(context);
    }

    public VoiceService(Context context) {
        this.context = context;
    }

    public void saveVoice(ImVoice imVoice) {
        // A voice missing its URL or name is ignored, so saveVoice never stores a half-filled
        // choice.
        if (imVoice == null || TextUtils.isEmpty(imVoice.getUrl()) || TextUtils.isEmpty(imVoice.getName())) {
            return;
        }
        SharedPref preferencesUtil = new SharedPref(VOICE_SETTING,context);

        preferencesUtil.initString(VOICE_URL, imVoice.getUrl());
        preferencesUtil.initString(VOICE_NAME, imVoice.getName());
    }

    public String getSystemVoiceUri() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Returns an empty string when the platform has no default notification URI; VoiceAdapter
        // compares URLs with this value to spot the system entry.
        return uri == null ? "" : uri.toString();
    }

    /**
     * 系统默认铃声
     */
    public ImVoice getSystemImVoice() {
        ImVoice imVoice = new ImVoice();
        imVoice.setName("默认提示音");
        imVoice.setUrl(getSystemVoiceUri());
        return imVoice;
    }

    public ImVoice getSavedImVoice() {
        SharedPref preferencesUtil = new SharedPref(VOICE_SETTING,context);

        String url = preferencesUtil.getString(VOICE_URL, "");
        String name = preferencesUtil.getString(VOICE_NAME, "");
        // If either stored field is empty, the system default entry is returned instead, so
        // callers always get a voice with a name.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return getSystemImVoice();
        }

        ImVoice imVoice = new ImVoice();
        imVoice.setName(name);
        imVoice.setUrl(url);
        return imVoice;
    }
}
