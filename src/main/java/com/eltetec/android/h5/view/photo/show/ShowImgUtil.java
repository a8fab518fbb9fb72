/*
 * Opens ImageShowActivity on a list of local image paths, starting at sIndex. The list is copied
 * into an ArrayList because intent string-list extras require one. The NEW_TASK flag is set
 * because the launch uses the application context.
 */
package com.eltetec.android.h5.view.photo.show;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览原图
 * @Package：com.eltetec.android.h5.view.photo.show
 **/
public class ShowImgUtil {
    
    public static void show(Context context,int sIndex,List<String> url){
        Intent intent = new Intent();
        // Starting an activity from a non-activity context such as the application context
        // requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ImageShowActivity.class);
        ArrayList<String> arrayList = new ArrayList<String>();
        for(String s:url){
            arrayList.add(s);
        }
        intent.putStringArrayListExtra(ImageShowActivity.EXTRA_IMAGE_URLS, arrayList);
        intent.putExtra(ImageShowActivity.EXTRA_IMAGE_INDEX, sIndex);
        
        context.getApplicationContext().startActivity(intent);
    }
    

}
