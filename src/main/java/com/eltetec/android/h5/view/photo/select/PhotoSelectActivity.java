/*
 * Lets the user pick up to maxCount local JPEG or PNG images, grouped by folder, and returns their
 * paths to the launching screen. onCreate reads the limit, looks up the views, starts a background
 * media-store scan and wires the folder button. The scan fills mImageFloders, reorders it, puts an
 * all-photos entry in front and posts to mHandler, which on the main thread shows the first folder
 * and builds the folder popup. A folder picked in the popup comes back through selected to
 * data2View, which swaps the grid adapter but passes the same mSelectedImage list, so choices
 * survive folder changes. PhotoAdapter reports each toggle through onSelect, which updates the
 * confirm and preview labels.
 */
package com.eltetec.android.h5.view.photo.select;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.photo.show.ShowImgUtil;
import com.eltetec.android.h5.view.widgets.GXInvokeProgressDialog;
import com.eltetec.android.utils.LoggerUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PhotoSelectActivity extends Activity implements ListImageDirPopupWindow.OnImageDirSelected, PhotoAdapter.OnImageSelected{
    /**
     * Read once in onCreate and used only to size the folder popup.
     */
    private int mScreenHeight; // 屏幕高度

    private GridView mGirdView;

    public static final String MAX_COUNT = "maxCount";
    public static final String IMG_SELECT = "img_select";
    public static final String IMG_ORIGINAL = "img_original";

    /**
     * Stays 9 unless the launching intent carries MAX_COUNT.
     */
    private int maxCount = 9;

    private TextView photoSelect; // 选择按钮
    private TextView mImageCount; // 底部显示图片预览数量
    private TextView mChooseDir; // 显示选择的文件夹
    private ArrayList<String> mSelectedImage = new ArrayList<String>(); // 用于保存选择图片的路径
    private LinearLayout mBottomLy;
    private PhotoAdapter mAdapter;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Remembers the folder now on screen, so choosing it again skips the rebuild and the popup can
     * highlight it.
     */
    private ImageFloder lastImageFloder = null;
    // 临时的辅助类，用于防止同一个文件夹的多次扫描
    private HashSet<String> mDirPaths = new HashSet<String>();
    // 扫描拿到所有的图片文件夹
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private GXInvokeProgressDialog imProgressDialog;

    /**
     * Created on the main thread with the activity, so handleMessage can touch views; it ignores
     * the message value. If the scan found nothing, only the dialog is closed and the popup is
     * never built, which the bottom-bar listener checks for.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            imProgressDialog.dismissD();
            if (mImageFloders == null || mImageFloders.size() == 0) {

                return;
            }
            // Index 0 is the all-photos entry whenever the scan found at least one image.
            data2View(mImageFloders.get(0));
            initListDirPopupWindw();
        }
    };

    // 展示图片
    private void data2View(ImageFloder floder) {
        try {
            if (mListImageDirPopupWindow != null && mListImageDirPopupWindow.isShowing()) {
                mListImageDirPopupWindow.dismiss();
            }

            if (floder == null) return;
            ((TextView) findViewById(R.id.exsys_topview_title)).setText(floder.getName());

            // Compares by identity and runs after the title update, so picking the same folder
            // again keeps the current grid and its scroll position.
            if (lastImageFloder != null && floder == lastImageFloder) return;

            lastImageFloder = floder;

            // 所有照片项直接使用已扫描的图片列表
            if (floder.isAllPhotoDir() && floder.getAllPhotoUrl() != null) {
                mAdapter = new PhotoAdapter(getApplicationContext(), floder.getAllPhotoUrl(), R.layout.grid_item, mSelectedImage, maxCount, this);
                mGirdView.setAdapter(mAdapter);
                mChooseDir.setText(floder.getName());
                return;
            }
            // Other folders are re-read from disk, so images added since the scan still appear
            // here.
            List<String> mImgs = getAbsolutePath(floder.getDir());
            if (mImgs == null) return;

            mChooseDir.setText(floder.getName());
            mAdapter = new PhotoAdapter(getApplicationContext(), mImgs, R.layout.grid_item, mSelectedImage, maxCount, this);
            mGirdView.setAdapter(mAdapter);
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Returns null when the path is empty or missing, or when listing fails. Otherwise it returns
     * files whose names end in .jpg, .png or .jpeg, compared case-sensitively, newest modification
     * first: if a.jpg was changed after b.png, a.jpg comes first.
     */
    private List<String> getAbsolutePath(String parentFilePath) throws Exception {
        File parentFile = null;
        if (!TextUtils.isEmpty(parentFilePath))
            parentFile = new File(parentFilePath);

        if (parentFile != null && parentFile.exists()) {
            List<String> list = new ArrayList<>();

            File[] files = parentFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg")))
                        return true;

                    if (file.isHidden())
                        return false;

                    return false;
                }
            });

            if (files == null) return null;

            // Arrays.asList wraps the array, so the sort below reorders it in place without a
            // copy.
            List<File> fileList = Arrays.asList(files);

            // 按修改时间倒序
            Collections.sort(fileList, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Putting o2 first reverses the natural order, so later timestamps sort
                    // earlier.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });

            for (File file : fileList) {
                list.add(file.getAbsolutePath());
            }

            return list;
        }

        return null;
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Full width and 80% of the screen height; on a 1920-pixel screen the popup is 1536 pixels
        // tall.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.8), mImageFloders, LayoutInflater.from(getApplicationContext()).
                inflate(R.layout.list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.3 dimming applied when the popup is opened from the bottom bar.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);

        // get(0) cannot fail here, because mHandler returns before calling this when the list is
        // empty.
        mListImageDirPopupWindow.setSelectFloder(mImageFloders.get(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_select);

        if (getIntent().hasExtra(MAX_COUNT))
            maxCount = getIntent().getIntExtra(MAX_COUNT, 9);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        // initView must come first because the scan's result handler and initEvent use the views
        // it looks up.
        initView();
        getImages();
        initEvent();
    }

    /**
     * 利用ContentProvider在子线程中扫描手机中的图片，并按所在文件夹分组
     */
    private void getImages() {
        // Without mounted storage no dialog or scan starts, so the grid stays empty and the bottom
        // bar does nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is closed either by mHandler after a finished scan or by the catch block
        // below.
        imProgressDialog = new GXInvokeProgressDialog(this, getResources().getString(R.string.loading));
        imProgressDialog.setCancelable(true);
        imProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String firstImage = null;
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = PhotoSelectActivity.this.getContentResolver();
                    // 只查询jpeg和png的图片
                    String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                    String[] selectionArgs = new String[]{"image/jpeg", "image/png"};

                    // The sort clause also carries LIMIT, so only the 2000 newest matching rows
                    // are read.
                    Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc LIMIT 0 , 2000 ");
                    List<String> allImgUrl = new ArrayList<String>();
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String _id = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                        String bucketId = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                        // 过滤异常的图片
                        if (TextUtils.isEmpty(_id) || TextUtils.isEmpty(path) || TextUtils.isEmpty(bucketId)) continue;

                        // 保存所有图片路径
                        allImgUrl.add(path);
                        // 用于获取第一张图片去设置所有图片的封面
                        if (firstImage == null) firstImage = path;

                        // 获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        // An image whose parent folder is gone still counts in all photos, since
                        // it was added above, but creates no folder entry.
                        if (parentFile == null || !parentFile.exists()) continue;

                        String dirPath = parentFile.getAbsolutePath();
                        // Each directory becomes at most one entry, and rows arrive newest first,
                        // so the first image seen is its cover.
                        if (mDirPaths.contains(dirPath)) continue;

                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setName(null);
                        imageFloder.setFirstImagePath(path);

                        if (parentFile.list() == null) continue;

                        // The count comes from the disk, not the media store, so it can include
                        // files the query left out; a hidden directory counts as zero.
                        int picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (dir.isHidden()) return false;

                                return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
                            }
                        }).length;
                        // 过滤含有图片小于3张的文件夹
                        if (picSize <= 2) continue;

                        imageFloder.setCount(picSize);
                        mImageFloders.add(imageFloder);
                    }
                    mCursor.close();

                    // 释放内存
                    mDirPaths = null;
                    sortFload();

                    // 添加所有图片项
                    addFirsrFloder(allImgUrl);

                    // Handing off to the main thread is needed because the grid and popup must be
                    // built there.
                    mHandler.sendEmptyMessage(0x110);
                } catch (Exception ex) {
                    LoggerUtil.e(ex.getMessage());
                    // On failure mHandler is never posted, so no folder is shown and the popup is
                    // never built.
                    imProgressDialog.dismissD();
                }
            }
        }).start();

    }

    /**
     * Applies ImageFloder's natural order, then moves folders whose path ends with a listed tag to
     * the front. Each match is inserted at index 0, so matches end up in reverse order: sorted
     * [camera, x, weixin] becomes [weixin, camera, x].
     */
    private void sortFload() {
        Collections.sort(mImageFloders);

        String[] tags = new String[]{"qqfile_recv", "weibo", "camera", "weixin", "dcim", "screenshots"};
        List<ImageFloder> tempFload = new ArrayList<>();

        for (ImageFloder floder : mImageFloders) {
            // No all-photos entry exists yet, because addFirsrFloder runs after this, but any such
            // entry would be dropped here.
            if (floder == null || floder.isAllPhotoDir() || TextUtils.isEmpty(floder.getDir())) continue;
            // 优先将一些指定目录放在第一位
            for (String tag : tags)
                if (floder.getDir().toLowerCase().endsWith(tag)) {
                    tempFload.add(0, floder);
                    break;
                }

            // 其余目录按原顺序追加
            if (!tempFload.contains(floder)) tempFload.add(floder);
        }

        // 清除多余重复文件路径
        for (int i = 0; i < tempFload.size(); i++)
            for (int j = i + 1; j < tempFload.size(); j++) {
                if (tempFload.get(i).getDir().toLowerCase().equals(tempFload.get(j).getDir().toLowerCase())) {
                    tempFload.remove(j);
                    i--;
                    break;
                }
            }


        // Refills the same list object instead of replacing the field.
        mImageFloders.clear();
        mImageFloders.addAll(tempFload);
    }

    private void addFirsrFloder(List<String> allImgUrl) {
        // With no images no entry is added, so mHandler finds an empty list and leaves the grid
        // blank.
        if (allImgUrl == null || allImgUrl.size() == 0) return;

        ImageFloder allPhotosFolder = new ImageFloder();
        allPhotosFolder.setAllPhotoDir(true);
        allPhotosFolder.setFirstImagePath(allImgUrl.get(0));
        allPhotosFolder.setName("所有照片");
        allPhotosFolder.setCount(allImgUrl.size());
        allPhotosFolder.setAllPhotoUrl(allImgUrl);

        // Inserted at 0 so it is the folder mHandler shows first.
        mImageFloders.add(0, allPhotosFolder);
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        mBottomLy = (LinearLayout) findViewById(R.id.id_bottom_ly);

        ((ImageView) findViewById(R.id.exsys_topview_backimg)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoSelect = (TextView) findViewById(R.id.exsys_topview_btnOk);
        photoSelect.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
        // The confirm button stays disabled until onSelect sees at least one chosen image.
        photoSelect.setClickable(false);
        photoSelect.setText("确 定");
    }

    private void selectPhoto() {
        if (mSelectedImage.size() > 0) {
            // Returns the launching intent with the results added, so extras it already carried,
            // such as MAX_COUNT, come back as well.
            Intent intent = getIntent();
            intent.putStringArrayListExtra(IMG_SELECT, mSelectedImage);
            // Sends the checkbox state along with the paths under IMG_ORIGINAL.
            intent.putExtra(IMG_ORIGINAL, ((CheckBox) findViewById(R.id.checkbox)).isChecked());

            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, "请选择相片", Toast.LENGTH_LONG).show();
        }
    }

    private void initEvent() {
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫描未完成或没有图片时弹窗尚未创建
                if (mListImageDirPopupWindow == null) return;
                // Highlights the folder now shown, which may differ from the first one after a
                // change.
                mListImageDirPopupWindow.setSelectFloder(lastImageFloder);
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window behind the popup; the popup's dismiss listener sets it back to
                // 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void selected(ImageFloder floder) {
        // Popup choices go through the same path as the first folder, which also closes the popup.
        data2View(floder);
    }

    @Override
    public void onSelect() {
        // With 3 chosen, the labels read "确 定(3)" and "预览(3)", and tapping the count opens a
        // preview of the chosen images starting at index 0.
        if (mSelectedImage.size() > 0) {
            photoSelect.setClickable(true);
            photoSelect.setText("确 定(" + mSelectedImage.size() + ")");
            mImageCount.setText("预览(" + mSelectedImage.size() + ")");
            mImageCount.setOnClickListener(v -> ShowImgUtil.show(this, 0, mSelectedImage));
        } else {
            photoSelect.setClickable(false);
            photoSelect.setText("确 定");
            // Clearing the text leaves nothing visible to tap once every image is deselected.
            mImageCount.setClickable(false);
            mImageCount.setText("");
        }
    }
}
