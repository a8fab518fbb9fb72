/*
 * Full-screen image viewer that pages through images given in the launching intent. A non-empty
 * list of file ids selects ImageFileIdPagerAdapter, which makes ImageFileIdFragment pages with
 * optional thumbnail ids and names. Otherwise a list of local paths feeds ImagePagerAdapter, which
 * makes ImageFragment pages. A page listener keeps a "current/total" indicator and an optional
 * per-image description in step with the pager. The current page is saved in onSaveInstanceState
 * and restored over the intent's start index.
 */
package com.eltetec.android.h5.view.photo.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.widgets.ExpandableTextView;
import com.eltetec.android.utils.LoggerUtil;

import java.util.ArrayList;

/*
 * 大图显示类
 */
public class ImageShowActivity extends FragmentActivity {

    /**
     * This is the Bundle key for the pager position across activity recreation.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_FILE_IDS = "image_file_ids";
    public static final String EXTRA_IMAGE_SMALL_FILE_IDS = "image_small_file_ids";
	public static final String EXTRA_IMAGE_FILE_NAMES = "image_file_names";
	public static final String EXTRA_IMAGE_FILE_DESCS = "image_file_descs";
    public static final String imageId = "image_urls";
    public static final String IsShare = "image_urls";
    public static final String IsdownImage = "image_urls";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private ExpandableTextView imageDesc;
    private ArrayList<String> url = null;
    private Button downImageBtn;
    private ProgressBar downImgPro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        try {
	        // The start index defaults to the first image when the extra is absent.
	        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
	        ArrayList<String> fileIds = null;
	        ArrayList<String> sFileIds = null;
	        ArrayList<String> fileNames = null;
	        ArrayList<String> fileDescs = null;//图片描述
	        if(getIntent().hasExtra(EXTRA_IMAGE_FILE_IDS)){
	        	fileIds = getIntent().getStringArrayListExtra(EXTRA_IMAGE_FILE_IDS);
	        }
	        if(getIntent().hasExtra(EXTRA_IMAGE_SMALL_FILE_IDS)){
	        	sFileIds = getIntent().getStringArrayListExtra(EXTRA_IMAGE_SMALL_FILE_IDS);
	        }
	        if(getIntent().hasExtra(EXTRA_IMAGE_URLS)){
	            url = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
	        }
	        if(getIntent().hasExtra(EXTRA_IMAGE_FILE_NAMES)){
	        	fileNames = getIntent().getStringArrayListExtra(EXTRA_IMAGE_FILE_NAMES);
	        }
	        if(getIntent().hasExtra(EXTRA_IMAGE_FILE_DESCS)){
	        	fileDescs = getIntent().getStringArrayListExtra(EXTRA_IMAGE_FILE_DESCS);
			}
	        ImagePagerAdapter mAdapter = null;
	        // 下载图片
	        downImageBtn = (Button) findViewById(R.id.down_image_btn);
	        downImgPro = (ProgressBar) findViewById(R.id.down_img_pro);
        	mPager = (HackyViewPager) findViewById(R.id.pager);
	        // File ids win over paths when both extras are present.
	        if(fileIds!=null && fileIds.size() > 0){
	        	ImageFileIdPagerAdapter imageAdapter = new ImageFileIdPagerAdapter(getSupportFragmentManager(),sFileIds, fileIds,fileNames);
	        	mPager.setAdapter(imageAdapter);
	        }else{
	        	if(url == null){
	        		finish();
	        	}
			    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), url);
			    mPager.setAdapter(mAdapter);
	        }
	        indicator = (TextView) findViewById(R.id.indicator);
	        imageDesc = (ExpandableTextView) findViewById(R.id.expand_text_view);
	        // The indicator starts at page 1; the listener registered below updates it if
	        // setCurrentItem moves to another start page.
	        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
	        indicator.setText(text);
            // The first page's description is shown only if one exists and is not null.
            if(fileDescs!=null && fileDescs.size()>0  && fileDescs.get(0)!=null){
				imageDesc.setText(fileDescs.get(0));
				imageDesc.setVisibility(View.VISIBLE);
			}
	        // 更新下标
	        final ArrayList<String> finalFileDescs = fileDescs;
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }
	
	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	            }
	
	            @Override
	            public void onPageSelected(int position) {
	                // The position is tracked here as pages change.
	                pagerPosition = position;
	                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
	                indicator.setText(text);
                    // The size check allows a description list shorter than the image list; pages
                    // past its end keep the previous text.
                    if(finalFileDescs !=null && finalFileDescs.size()>position  && finalFileDescs.get(position)!=null){
						imageDesc.setText(finalFileDescs.get(position));
						imageDesc.setVisibility(View.VISIBLE);
					}
	            }
	        });
	        
	        // After recreation, the saved page overrides the intent's start index.
	        if (savedInstanceState != null) {
	            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
	        }
	
	        mPager.setCurrentItem(pagerPosition);
        } catch(Exception e) {
        	LoggerUtil.e(e.getMessage(),e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live pager item is saved rather than pagerPosition, so the page shown is the one
        // restored.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the rest,
     * which limits how many decoded bitmaps exist at once.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of a crash in getCount.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String filePath = fileList.get(position);
            return ImageFragment.newInstance(filePath);
        }
    }
    /**
     * 使用文件ID 和缩略图ID 加载图片
     * */
    private class ImageFileIdPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> fileIdList;
        ArrayList<String> thumbFileIds;
        ArrayList<String> fileNames;

        ImageFileIdPagerAdapter(FragmentManager fm,ArrayList<String> thumbFileIds,ArrayList<String> fileIdList,ArrayList<String> fileNames) {
            super(fm);
            this.fileIdList = fileIdList;
            this.thumbFileIds = thumbFileIds;
            this.fileNames = fileNames;
        }

        @Override
        public int getCount() {
            return fileIdList == null ? 0 : fileIdList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String fileId = fileIdList.get(position);
            // Both the name and the thumbnail id default to the file id. For example, with fileIds
            // ["a","b"] and thumbs ["t1"], position 1 gets thumbnail id "b" and name "b".
            String fileName = fileId;
            String thumbFileId = fileId;
			// Each list is checked for null, for length and for a null entry, so the side lists
			// may be shorter than fileIdList or sparse.
			if(fileNames!=null && fileNames.size()>position && fileNames.get(position) != null){
				fileName = fileNames.get(position);
			}
			if(thumbFileIds!=null && thumbFileIds.size()>position && thumbFileIds.get(position) != null){
				thumbFileId = thumbFileIds.get(position);
			}
            return ImageFileIdFragment.newInstance(thumbFileId,fileId,fileName);
        }
    }
}
