/*
 * Settings screen for the notification sound. A checkbox row switches the notice sound on or off,
 * stored as a boolean under VOICE_DEFAULT in the NOTICE_VOICE preferences, with on as the default.
 * A second row opens VoiceListActivity and shows the saved sound's name in its label.
 */
package com.eltetec.app.me.voiceset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

/**
 * 声音设置
 */

public class VoiceSetActivity extends BaseActivity{
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initTopView(getResources().getString(R.string.voice_set));

        SharedPref sharedPref = new SharedPref(VoiceService.NOTICE_VOICE,this);
        // A missing value counts as on.
        boolean isVoice = sharedPref.getBoolean(VoiceService.VOICE_DEFAULT,true);

        setVoiceView(isVoice);

        // The click reads the stored flag again instead of the checkbox state, flips it, updates
        // the views and writes the new value back.
        findViewById(R.id.setting_box_voice).setOnClickListener(v -> {
            SharedPref pref = new SharedPref(VoiceService.NOTICE_VOICE,this);
            boolean voiceOn = pref.getBoolean(VoiceService.VOICE_DEFAULT,true);
            setVoiceView(!voiceOn);
            new SharedPref(VoiceService.NOTICE_VOICE,this).put(VoiceService.VOICE_DEFAULT, !voiceOn);
        });

        // Request code 1 is what onActivityResult checks before refreshing the label.
        findViewById(R.id.voice_select).setOnClickListener(v -> startActivityForResult(new Intent(VoiceSetActivity.this, VoiceListActivity.class),1));

        selectVoiceTitle();
    }

    @SuppressLint("SetTextI18n")
    private void setVoiceView(boolean isVoice) {
        if (isVoice) {
            ((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string.default_voice_open));
        }else {
            ((TextView) findViewById(R.id.setting_switch_voice)).setText(getResources().getString(R.string.default_voice_close));
        }

        ((CheckBox) findViewById(R.id.box_voice)).setChecked(isVoice);
    }

    /**
     * 选择声音标题更新
     */
    @SuppressLint("SetTextI18n")
    private void selectVoiceTitle() {

        VoiceService voiceService = VoiceService.getInstance(this);
        ImVoice imVoice = voiceService.getSavedImVoice();

        StringBuffer stringBuffer = new StringBuffer();
        // The label is the select-voice string followed by the saved name in parentheses; for
        // example, label "X" with the system default gives "X(默认提示音)".
        stringBuffer.append(getResources().getString(R.string.select_notif_voice)).append("(").append(imVoice.getName()).append(")");
        ((TextView) findViewById(R.id.voice_select)).setText(stringBuffer.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The label is refreshed only on RESULT_OK for request 1.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == 1){
            selectVoiceTitle();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_set;
    }
}
