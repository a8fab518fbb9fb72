/*
 * Shows one image from a local file path, full screen and zoomable, and a tap closes the host
 * activity. If the path names an existing, non-empty file, the image is decoded through BitmapUtil
 * and a long press offers to save it. Otherwise a bundled default picture is shown. saveImage
 * copies the file into a photo folder under GXFileService.ROOT_NODE, unless a file with the same
 * name is already there.
 */
package com.eltetec.android.h5.view.photo.show;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.service.GXFileService;
import com.eltetec.base.utils.FileUtils;

import java.io.File;

public class ImageFragment extends Fragment {

    /**
     * This is the path passed under the "url" argument key; it is null when no arguments were
     * given.
     */
    private String filePath;
    private Bitmap bitmap = null;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;


    public static ImageFragment newInstance(String filePath) {
        final ImageFragment f = new ImageFragment();

        final Bundle args = new Bundle();
        args.putSerializable("url", filePath); // 图片路径
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getArguments() != null ? getArguments().getString("url") : null;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        try {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch(Exception e) {
            LoggerUtil.e(e.getMessage());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		try {
	        mImageView = (ImageView) v.findViewById(R.id.image);
	
	        mAttacher = new PhotoViewAttacher(mImageView);
	        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
	            @Override
	            public void onPhotoTap(ImageView view, float x, float y) {
	                getActivity().finish();
	            }
	
	        });
	        
        } catch(Exception e) {
        	LoggerUtil.e(e.getMessage());
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This replaces the attacher made in onCreateView, so the tap listener is set again
            // below for both branches.
            mAttacher = new PhotoViewAttacher(mImageView);
            // A path that is empty, missing or zero bytes long, for example an empty download,
            // falls through to the default drawable.
            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists() && new File(filePath).length() > 0) {
            	// 监听长按事件
            	bitmap = BitmapUtil.createImageThumbnail(filePath,1048576,false);
            	// The long-press save is offered only for real files; the default image gets no
            	// save dialog.
            	mAttacher.setOnLongClickListener((View v) -> {
					CustomDialog customDialog = new CustomDialog(getActivity(),"提示","是否保存图片到手机",view -> saveImage());
					customDialog.showD();
					return false;
				});
            } else {
            	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default);
			}
            mAttacher.setOnPhotoTapListener((view, x, y) -> getActivity().finish());
            // The bitmap can be null if decoding fails, and then the view keeps whatever it
            // already shows.
            if(bitmap != null) {
        		mImageView.setImageBitmap(bitmap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	private void saveImage() {
		File fromFile = new File(filePath);
		File toDir = new File(GXFileService.ROOT_NODE + File.separator + "photo");
		// mkdirs creates every missing parent folder; if it fails, isDirectory below is false and
		// the copy is attempted anyway.
		if (!toDir.exists()) {//创建路径
			toDir.mkdirs();
		}
		if(toDir.isDirectory()) {
			File[] files = toDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// A match is by name only; for example, if "a.jpg" is already in the folder, its
				// path is reported and nothing is copied, even if the contents differ.
				if (files[i].getName().equals(fromFile.getName())) {
					Toast.makeText(getContext(),"文件已保存至: "+ files[i].getPath(),Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		File toFile = new File(toDir, fromFile.getName());
		// copyFile reports success as a boolean, which picks the toast shown.
		if (FileUtils.copyFile(fromFile, toFile)){
			Toast.makeText(getContext(),"文件已保存至: "+ toFile.getPath(),Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getContext(),"文件保存失败",Toast.LENGTH_SHORT).show();
		}
	}
}
