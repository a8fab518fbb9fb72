/*
 * Shows an update prompt built from the launching intent's extras and, when the user accepts,
 * either installs a previously downloaded APK or downloads one in the background and then hands it
 * to the system package installer. The dialog callback drives the flow: declining finishes the
 * activity, and accepting calls updateVersion. updateVersion compares the cached file and the
 * values stored in the "version_check" preferences against the extras to choose between installing
 * and downloading. The download task always writes "zhixl.apk" and then calls installApk.
 * installApk only launches the installer when the archive has this app's package name and
 * signatures.
 */
package com.eltetec.app.utils.version;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.app.R;
import com.eltetec.app.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class VersionDescriptionDialogActivity extends Activity{

	private UpdatePromptDialog updatePromptDialog;
	private String title;
	private String content;
	private String serviceFileName;
	private String serviceVersion;
	private int serviceCode;
	private int serviceFileSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		serviceFileName = getIntent().getStringExtra("serviceFileName");
		serviceVersion = getIntent().getStringExtra("serviceVersion");
		// Both integer extras default to 0 when absent, and they are compared later against the
		// cached file length and the stored preference values.
		serviceCode = getIntent().getIntExtra("serviceCode", 0);
		serviceFileSize = getIntent().getIntExtra("serviceFileSize", 0);
		updatePromptDialog = new UpdatePromptDialog(this,title ,content , new UpdatePromptDialog.OnClick() {

			@Override
			public void update(boolean isUpdate) {
				if(!isUpdate){
					finish();
				}else{
					updateVersion();
				}
			}
		});
		updatePromptDialog.showD();
		try{		
				// Clears the update notification posted under
				// AbstractVersionCheck.NOTIFICATION_VERSION; a failure here is only printed, so
				// the dialog already shown stays up.
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(AbstractVersionCheck.NOTIFICATION_VERSION);
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	private void updateVersion() {
		//下载文件名
		SharedPref sharedPref = new SharedPref("version_check", this);
		// The cached APK name comes from preferences under the key "nersion_name", and installApk
		// reuses that same key when the cache is accepted.
		File f = FileUtil.createApkFile(sharedPref.getString("nersion_name", ""));
			// Reuse needs an existing file whose byte length equals serviceFileSize and whose name
			// ends with "_" plus serviceVersion; for example, version 2.1 requires a name ending
			// in "_2.1". Otherwise a fresh download starts.
			if(f!=null && f.exists() && f.length()==serviceFileSize && f.getName().endsWith("_"+serviceVersion)){//防止文件名中版本号不同（同一版本文件大小不同  而下载的文件名同名出错）
				// Even with a matching file, the stored code and size must both equal the incoming
				// ones; any mismatch means a new download.
				if(sharedPref.getInt("serviceCode", 0) == serviceCode
						&& sharedPref.getInt("fileSize", 0) == serviceFileSize){
					//已经下载按完整，直接安装
					installApk(sharedPref.getString("nersion_name", ""));
				}else{
					//下载文件名、代码版本号有变,重新下载
					new updateVerAsy(serviceFileName).execute();
				}
			}else{
				//文件不存在或不完整，直接下载
				new updateVerAsy(serviceFileName).execute();
			}
	}
	
	/**
	 * Downloads down_url followed by fileName into "zhixl.apk" off the main thread, then installs
	 * that file in onPostExecute on the UI thread.
	 */
	public class updateVerAsy extends AsyncTask<Void, Integer, Void>{

		private String down_url = "";
		/**
		 * 下载文件名
		 */
		private String fileName;

		public updateVerAsy(String fileName){
			this.fileName = fileName;
			down_url = AbstractVersionCheck.regUrl(VersionDescriptionDialogActivity.this, R.string.inside_app_download_url);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The download needs mounted external storage; otherwise the toast is posted through
			// runOnUiThread because this method runs on a worker thread.
			if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
				File pf = FileUtil.createApkFile("zhixl.apk");
				// Returning here still reaches onPostExecute, so installApk runs and its own
				// existence check decides the outcome.
				if(pf==null){
					//所有更新方式失败
					return null;
				}
				HttpURLConnection conn = null;
		    	InputStream is = null;
		    	OutputStream os = null;
		    	
		    	try {
		    		// fileName is appended directly to the base URL with no separator added.
		    		URL url = new URL(down_url + fileName);
		    		conn = (HttpURLConnection) url.openConnection();
		    		conn.setConnectTimeout(30*1000); //最长连接时间/ms
		    		conn.setReadTimeout(30*1000);   //实际读取超时时间
		    		conn.setRequestMethod("GET");
		    		conn.setRequestProperty("Connection", "close");
		    		conn.setRequestProperty("x-client", "Android");
		    		conn.setDoOutput(false);
		    		conn.setDoInput(true);
		    		conn.connect();
		    		
		    		is = conn.getInputStream();
		    		os = new FileOutputStream(pf);
		    		// getContentLength gives -1 when the length is unknown, so progress is only
		    		// published for a positive size. read is a long, so read*100 cannot overflow;
		    		// for example, 1,000,000 of 5,000,000 bytes yields 20. onProgressUpdate does
		    		// nothing beyond calling super.
		    		int fileSize = conn.getContentLength();
		    		int bufferSize = 1024*20;
		    		byte[] buffer = new byte[bufferSize];
		    		int length = -1;
		    		long read = 0;
		    		while( (length=is.read(buffer)) !=-1 ){
		    			read = read + length;
		    			//进度回调
		    			if(fileSize>0){
		    				publishProgress((int)(read*100/fileSize));
		    			}
		    			os.write(buffer, 0, length);
		    		}
				} catch (IOException e) {
					
					// An IOException ends the copy and leaves any bytes already written in the
					// file.
					if(conn!=null){
						//下载失败 通过文件小于指定数下载失败 下次就从新下载
						conn.getHeaderField("x-time-out");
					}
				}finally {
					// Streams are closed and the connection dropped whatever the outcome; errors
					// while closing are ignored.
					try {
						if(is!=null){
							is.close();
						}
						if(os!=null){
							os.close();
						}
						if(conn!=null){
							conn.disconnect();
						}
					}catch (Exception e) {
						
					}
		    		
		    	}
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VersionDescriptionDialogActivity.this,
								"存储卡出问题了", 
								Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs whether or not the download succeeded; installApk's checks decide whether the
			// installer starts.
			installApk("zhixl.apk");
			
		}
	}
	
	
	
	/**
	 * Resolves apkname through FileUtil.createApkFile. It starts an ACTION_VIEW intent with the
	 * file Uri and the package-archive MIME type only if the file exists and passes the signature
	 * check. Any exception, including a null file, is only printed.
	 */
	public void installApk(String apkname) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
            	File pf = FileUtil.createApkFile(apkname);
	        	Log.d("Feng", pf.getPath());
	            if (pf.exists() && isSignedLikeThisApp(pf)) {
	            	chmod("644",apkname);
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE",
	                        true);
	                intent.setDataAndType(Uri.fromFile(pf),
	                        "application/vnd.android.package-archive");
	                startActivity(intent);
	            } else {
	                Toast.makeText(this, "更新失败", Toast.LENGTH_LONG).show();
	            }
            }else{
                Toast.makeText(this, "更新失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns false when the archive can't be parsed, has no signatures or declares another
	 * package name. Otherwise it compares the signature arrays with the installed app's via
	 * Arrays.equals, so both count and order must match.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Runs the chmod command through Runtime.exec without waiting for it to finish; the command
	 * string is split on spaces into arguments.
	 */
	public void chmod(String permission, String path){
        try{
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        }catch(IOException e){
            e.printStackTrace();
        }
    }
	
}
