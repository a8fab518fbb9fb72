/*
 * Lets the user browse external storage and pick one file, which is returned to the caller as the
 * serializable extra "selectFile" with RESULT_OK. Every directory change goes through loadFiles,
 * which cancels any running listing task, installs a fresh adapter and starts a background listing
 * of currentPath. The task's onPostExecute fills the adapter, re-marks the kept file if it is
 * listed, and restores the scroll position that onScroll saved in selectionMap for that path.
 * Tapping a folder descends into it, the back key climbs toward ROOT_PATH, and tapping a file
 * toggles it as selectFile, which is kept across directory changes.
 */
package com.eltetec.android.h5.view.filelist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.base.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Browsing starts here, and once currentPath equals it the back key is passed on to the
	 * activity instead of climbing further.
	 */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private File selectFile;// 选中的文件
	private loadFileAsy fileAsy;// 加载文件异步
	private ListView mListView;
	private FileListAdapter mAdapter;
	private String currentPath;
	private HashMap<String, Integer> selectionMap; // 保存listview当前位置
	private TextView selSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		// When storage can't be read, the activity shows only its layout: no views are wired and
		// nothing is listed.
		if (!FileUtils.isStorageCardRd(this)) {
			return;
		}
		currentPath = ROOT_PATH;
		selectionMap = new HashMap<String, Integer>();
		initView();
		loadFiles();
	}

	private void loadFiles() {
		// cancel(true) marks the AsyncTask cancelled, while cancel() sets mIsCanceled, which the
		// listing loop polls to stop early and onPostExecute checks before touching the list, so
		// an old listing cannot fill the new directory.
		if (fileAsy != null) {
			fileAsy.cancel(true);
			fileAsy.cancel();
		}
		// A fresh adapter starts each directory with no row marked as selected.
		mAdapter = new FileListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		fileAsy = new loadFileAsy();
		fileAsy.execute(currentPath);
	}

	private void initView() {
		findViewById(R.id.tv_cancel).setOnClickListener(v -> FileListActivity.this.finish());
		findViewById(R.id.tv_confirm).setOnClickListener(v -> FileListActivity.this.confirm());
		selSize = (TextView) findViewById(R.id.tv_file_size);
		mListView = (ListView) findViewById(R.id.list_file);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mAdapter = new FileListAdapter(this, null);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * Nothing happens until a file is chosen; the launching intent is reused, so its own extras
	 * come back with "selectFile" added.
	 */
	private void confirm() {
		if (selectFile == null) {
			return;
		}
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectFile", selectFile);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo item = (FileInfo) parent.getItemAtPosition(position);
		if (item == null || item.getFile() == null) {
			return;
		}
		File file = item.getFile();
		if (file.isDirectory()) {
			currentPath = file.getAbsolutePath();
			loadFiles();
		} else {
			mAdapter.setSelectIndex(position);
			mAdapter.notifyDataSetChanged();
			// Tapping the chosen file again clears selectFile, and tapping any other file replaces
			// it, matching the toggle in setSelectIndex.
			if (selectFile == null) {
				selectFile = file;
			} else if (selectFile.getAbsolutePath().equals(file.getAbsolutePath())) {
				selectFile = null;
			} else {
				selectFile = file;
			}
			if (selectFile != null) {
				selSize.setText(FileUtils.FormetFileSize(selectFile.length()));
			}
		}
	}

	/** 按下返回按钮的时候返回到上一层目录 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按下的是回退键且目前的目录不是根目录
		if ((keyCode == KeyEvent.KEYCODE_BACK) && currentPath != null && !currentPath.equals(ROOT_PATH)) {
			// Moves one level up, e.g. "/a/b" becomes "/a", then reloads.
			currentPath = new File(currentPath).getParent();
			loadFiles();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class loadFileAsy extends AsyncTask<String, Void, List<FileInfo>> {
		private boolean mIsCanceled;

		@Override
		protected List<FileInfo> doInBackground(String... params) {
			File f = new File(params[0]);
			FileFilter filter = pathname -> !pathname.isHidden();
			// listFiles yields null when the path is not a readable directory; the task then
			// returns null and the adapter gets a null list, which getCount treats as empty.
			File[] files = f.listFiles(filter);
			if (files == null) {
				return null;
			}
			List<FileInfo> dirList = new ArrayList<FileInfo>();
			List<FileInfo> filList = new ArrayList<FileInfo>();
			for (File file : files) {
				FileInfo item = new FileInfo();
				item.setFile(file);
				item.setFileName(file.getName());
				if (file.isDirectory()) {
					item.setFileType("dir");
					dirList.add(item);
				} else {
					item.setFileType("fil");
					filList.add(item);
				}
				// Polled after each entry so a cancelled listing of a large directory stops
				// without scanning the rest.
				if (mIsCanceled) {
					return null;
				}
			}
			if (mIsCanceled) {
				return null;
			}
			// Each group is sorted by FileInfo's own ordering, and appending filList to dirList
			// puts all folders before all files.
			Collections.sort(dirList);
			Collections.sort(filList);
			dirList.addAll(filList);
			return dirList;
		}

		@Override
		protected void onPostExecute(List<FileInfo> result) {
			super.onPostExecute(result);
			if (!mIsCanceled) {
				// Marks the kept selection when its file is listed in this directory.
				for (int i = 0; selectFile != null && result != null && i < result.size(); i++) {
					if (selectFile.equals(result.get(i).getFile())) {
						mAdapter.setSelectIndex(i);
					}
				}
				mAdapter.update(result);
				// Restores the first visible row saved for this path, or the top when the path has
				// no entry yet.
				Integer selection = selectionMap.get(currentPath);
				mListView.setSelection(selection == null ? 0 : selection);
			}
		}

		public void cancel() {
			mIsCanceled = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keyed by path so each directory keeps its own position for when the user returns to it.
		selectionMap.put(currentPath, firstVisibleItem); // 保存listview当前位置
	}

}
