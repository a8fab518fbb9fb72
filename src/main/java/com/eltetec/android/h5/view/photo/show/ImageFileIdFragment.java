/*
 * Shows one image, identified by a file id and a thumbnail id, full screen and zoomable through
 * PhotoViewAttacher; a tap on the photo closes the host activity. onCreate reads the ids and name
 * from the arguments, and onCreateView shows a placeholder and a spinner. onActivityCreated then
 * either shows the bundled placeholder with a failure toast, or starts a background thread. That
 * thread resolves the full file id to a local File, decodes it, and posts the result to the UI
 * thread, falling back to the thumbnail file if decoding fails. A long press offers to copy the
 * shown file, and onDestroy recycles the decoded bitmap.
 */
package com.eltetec.android.h5.view.photo.show;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.widgets.CustomDialog;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * One page of ImageShowActivity when images are addressed by file ids; the shared fields are
 * written on a worker thread and read on the UI thread.
 */
public class ImageFileIdFragment extends Fragment {

    private Activity activity;
    /**
     * Holds the decoded image so onDestroy can recycle it; it stays null when decoding fails.
     */
    private Bitmap bitmap = null;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar loading;
    private String fileId,thumbFileId;
    private String fileName;

    /**
     * Values are stored with putSerializable and read back in onCreate with getString, which works
     * because each value is a String.
     */
    public static ImageFileIdFragment newInstance(String thumbFileId,String fileId,String fileName) {
        final ImageFileIdFragment f = new ImageFileIdFragment();

        final Bundle args = new Bundle();
        args.putSerializable("fileId", fileId); // 文件ID
        args.putSerializable("thumbFileId", thumbFileId); // 压缩图片文件ID
        args.putSerializable("fileName", fileName); // 文件名
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        
        // Each field stays null when the fragment was created without arguments.
        thumbFileId = getArguments()!=null?getArguments().getString("thumbFileId"):null;
        this.fileId = getArguments()!=null?getArguments().getString("fileId"):null;
        this.fileName = getArguments()!=null?getArguments().getString("fileName"):null;
    }
    
    @Override
    public void onDestroy() {
    	// Recycling is guarded so a bitmap that was never set, or was already recycled, is
    	// skipped.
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
	        loading = (ProgressBar) v.findViewById(R.id.loading);
	
	        mAttacher = new PhotoViewAttacher(mImageView);
	        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
	            @Override
	            public void onPhotoTap(ImageView view, float x, float y) {
	                // Closing the activity on tap is how the user leaves the viewer.
	                getActivity().finish();
	            }
	
	        });
	        
	        // The placeholder and spinner stay visible until onActivityCreated or its worker
	        // thread replaces them.
	        mImageView.setImageResource(R.drawable.pictures_no);
	        loading.setVisibility(View.VISIBLE);
        } catch(Exception e) {
        	LoggerUtil.e(e.getMessage());
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        try {
	        // Only when both ids are empty is nothing fetched; if either one is present, the
	        // thread path runs.
	        if(TextUtils.isEmpty(fileId) && TextUtils.isEmpty(thumbFileId)) {
		        // No file id, load from drawable
		        mAttacher = new PhotoViewAttacher(mImageView);
		        mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
		            @Override
		            public void onPhotoTap(ImageView view, float x, float y) {
		                getActivity().finish();
		            }
		
		        });
		        
		        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
		        Log.d("Feng","@@@");
		        if(bitmap != null) {
		            mImageView.setImageBitmap(bitmap);
		            loading.setVisibility(View.GONE);
		            // The image is placeholder art here, so the user is told that loading failed.
		            Toast.makeText(activity, "加载图片失败", Toast.LENGTH_LONG).show();
		        }
		        
	        } else {
	        	// 异步加载图片
	            Thread thread = new Thread() {
	            	@Override
	            	public void run() {
	            		super.run();
	            		try {
                            File found = null;
                            try {
                                // An empty fileId skips the lookup; a malformed id makes
                                // UUID.fromString throw, which is caught so found stays null and
                                // the thumbnail fallback runs.
                                found = TextUtils.isEmpty(fileId) ? null : GXClient.getInstance().getGxService().getConnectionService().createImFileInputStream(UUID.fromString(fileId));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This is a final copy so the anonymous listeners below can capture
                            // the full-size file for saving.
                            final File file = found;
	            			if(file == null) {
	            				// A null bitmap is the signal that the UI runnable should try the
	            				// thumbnail instead.
	            				bitmap = null;
	            			} else {
	            				// The 1048576 argument is passed to BitmapUtil unchanged; the call
	            				// returns null when the file cannot be decoded.
	            				bitmap = BitmapUtil.createImageThumbnail(file.getAbsolutePath(), 1048576, false);
	            			}
	            			// Views may only be touched on the main thread, so all display work is
	            			// posted there.
	            			activity.runOnUiThread(new Runnable() {
	    		                @Override
	    		                public void run() {
	    		    	        	mAttacher = new PhotoViewAttacher(mImageView);
	    		    	    		mAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
	    		    					@Override
	    		    					public void onPhotoTap(ImageView view, float x, float y) {
	    		    						getActivity().finish();
	    		    					}
	    		    	        	});
	    		                	loading.setVisibility(View.GONE);
	    				            if(bitmap != null) {
	    				        		// Image Success, do whatever you want
	    				        		mImageView.setImageBitmap(bitmap);
	    					        	// The long-press dialog copies the full-size file, naming
	    					        	// the copy after fileName, or after the file's own name
	    					        	// plus .jpg when fileName is empty.
	    					        	mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
	    									@Override
	    									public boolean onLongClick(View v) {
	    										CustomDialog customDialog = new CustomDialog(activity,"提示","是否保存图片到手机",new View.OnClickListener() {
	    											@Override
	    											public void onClick(View view) {
	    												File targetFile = GXClient.getInstance().getGxService().getFileService().createH5FilePath(TextUtils.isEmpty(fileName) ? file.getName() + ".jpg" : fileName);
	    												FileUtils.copyFile(file,targetFile);
                                                        Toast.makeText(activity, "文件已保存至"+ GXOptions.APP_CACHE_DIR +"/file/文件夹下", Toast.LENGTH_LONG).show();
	    											}
	    										});
	    										customDialog.showD();
	    										// Returning false reports the long press as not
	    										// consumed.
	    										return false;
	    									}
	    									});
	    				            } else {
	    				            	Toast.makeText(activity, "加载原图失败", Toast.LENGTH_LONG).show();
	    				            	// ImageShowActivity passes the full file id as thumbFileId
	    				            	// when no thumbnail id exists, so this lookup can retry
	    				            	// the same id.
	    				            	if (!TextUtils.isEmpty(thumbFileId)){
	    				            	    try {
	    	                                    // This local file shadows the outer one, so the save
	    	                                    // action below copies the thumbnail, not the
	    	                                    // full-size file.
	    	                                    File file = GXClient.getInstance().getGxService().getConnectionService().createImFileInputStream(UUID.fromString(thumbFileId));
	                                            if (file != null) {
	                                                // Drawable.createFromPath returns null for an
	                                                // unreadable file, and in that case the placeholder
	                                                // stays.
	                                                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
	                                                if(drawable != null){
	                                                    mImageView.setImageDrawable(drawable);
	                                                    mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
	                                                        @Override
	                                                        public boolean onLongClick(View v) {
	                                                            CustomDialog customDialog = new CustomDialog(activity,"提示","是否保存图片到手机",new View.OnClickListener() {
	                                                                @Override
	                                                                public void onClick(View view) {
	                                                                    File targetFile = GXClient.getInstance().getGxService().getFileService().createH5FilePath(TextUtils.isEmpty(fileName) ? file.getName() + ".jpg" : fileName);
	                                                                    FileUtils.copyFile(file,targetFile);
	                                                                    Toast.makeText(activity, "文件已保存至"+ GXOptions.APP_CACHE_DIR +"/file/文件夹下", Toast.LENGTH_LONG).show();
	                                                                }
	                                                            });
	                                                            customDialog.showD();
	                                                            return false;
	                                                        }
	                                                    });
	                                                }
	                                            }
	                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
				            	    }
				            	}
	    				    }
	    				    });
	
	            			} catch (Exception e) {
								e.printStackTrace();
							}
	            	}
	            };
	            // The thread is marked daemon so it does not hold the VM open; it still writes
	            // bitmap after the fragment may have gone.
	            thread.setDaemon(true);
	            thread.start();
	        }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
