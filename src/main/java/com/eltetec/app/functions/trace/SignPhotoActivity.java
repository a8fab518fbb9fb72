/*
 * Displays one sign-in record passed in the "sign" extra. The record's user name goes into the
 * toolbar title, its time and remark into text views, and its photo is loaded from a local file
 * that the client connection service resolves from the photo id.
 */
package com.eltetec.app.functions.trace;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.model.Sign;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SignPhotoActivity extends BaseActivity {
    @Override
    public void initData(Bundle savedInstanceState) {
        Sign imSign = (Sign)getIntent().getSerializableExtra("sign");
        // Without the extra, nothing is filled in and the layout stays empty.
        if(imSign == null)
            return ;



        setToolbarTitle(imSign.getUserName() + " 外出签到记录");
        TextView tvDes = findViewById(R.id.tv_title_des);
        tvDes.setText(imSign.getTime() );

        TextView tvRemark = findViewById(R.id.remark);
        tvRemark.setText(imSign.getRemark());

        File file;

        try {
            // photoId must be in UUID text form for UUID.fromString.
            file = GXClient.getInstance().getGxService()
                    .getConnectionService().createImFileInputStream(
                            UUID.fromString(imSign.getPhotoId()));
            // Drawable.createFromPath returns null for a file it cannot decode, which leaves the
            // image empty.
            Drawable d = Drawable.createFromPath(file.getAbsolutePath());
            ImageView imageView = findViewById(R.id.image);
            imageView.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_photo;
    }
    @Override
    public Object newP() {
        return null;
    }
}
