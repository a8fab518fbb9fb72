/*
 * Builds the list of notification sounds the user can choose from and shows it through
 * VoiceAdapter with the saved choice checked. The system default entry comes first, then each
 * notification tone on internal storage that RingtoneManager reports. Selecting and saving happen
 * in the adapter.
 */
package com.eltetec.app.me.voiceset;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VoiceService voiceService = VoiceService.getInstance(this);
        setToolbarTitle("消息铃声");
        List<ImVoice> imVoices = new ArrayList<>();
        imVoices.add(voiceService.getSystemImVoice());

        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = rm.getCursor();
        // If RingtoneManager returns no cursor, the method returns before the RecyclerView gets an
        // adapter, so no list is shown.
        if (cursor == null) {
            return;
        }

        // Only tones whose URI starts with the internal audio content URI are kept; all other rows
        // are skipped.
        String internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // RingtoneManager's cursor holds the row id in column 0, the title in column 1 and the
            // collection URI in column 2.
            String id = cursor.getString(0);
            String uri = cursor.getString(2);
            String title = cursor.getString(1);

            if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(title)) {
                if (uri.startsWith(internalUri)) {
                    ImVoice imVoice = new ImVoice();
                    imVoice.setName(title);
                    // The playable URI is the collection URI with the id appended as a path
                    // segment; for example, id 7 gives the collection URI followed by "/7".
                    imVoice.setUrl(Uri.withAppendedPath(Uri.parse(uri), id).toString());
                    imVoices.add(imVoice);
                }
            }
            cursor.moveToNext();
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);// 设置layoutmanager
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);//设置recycleview的layoutmanager属性
        VoiceAdapter voiceAdapter = new VoiceAdapter(imVoices);
        // The saved voice decides which row starts checked, falling back to the system entry when
        // nothing is saved.
        voiceAdapter.setCheckUrl(voiceService.getSavedImVoice().getUrl());
        recyclerView.setAdapter(voiceAdapter);
    }

}
