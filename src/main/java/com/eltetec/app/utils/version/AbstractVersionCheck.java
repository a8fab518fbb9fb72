/*
 * Checks the server for a newer app build and passes any update it finds to a subclass. A
 * checkVerAsy task fetches the version JSON in the background and compares it with the installed
 * versionCode and versionName read by the constructor. For a newer build it also saves a
 * release-notes text to the VERSION_CHECK preferences. Back on the main thread it calls handle
 * only if accept approves the task's VersionCheckType. regUrl builds the server URLs, and
 * invokeInternal, invokeDescription and readFullString do the blocking HTTP work.
 */
package com.eltetec.app.utils.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.cache.SharedPref;

import com.eltetec.android.GXClient;
import com.eltetec.app.R;
import com.eltetec.app.utils.JsonUtil;
import com.eltetec.app.utils.Logger;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.utils.net.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class AbstractVersionCheck {

	public static final int NOTIFICATION_VERSION = -4371;
	/**
	 * Keys in the VERSION_CHECK preferences. Subclasses store the local APK name, versionCode and
	 * size of the build being fetched, and DESCRIPTION holds the release notes.
	 */
	public static final String VERSION_NAME = "nersion_name";
	public static final String DESCRIPTION = "description";
	public static final String CODE = "serviceCode";
	public static final String SIZE = "fileSize";
	public static final String VERSION_CHECK = "version_check";

	private SharedPref sharedPreferencesUtil;
	public SharedPref getSharedPreferencesUtil() {
		return sharedPreferencesUtil;
	}

	/**
	 * These fields are static, so all instances share the installed version set by the latest
	 * constructor. If the package lookup fails they keep their earlier values, which start as null
	 * and 0, and a null name makes every check report no update.
	 */
	private static String clentVerName;
	static int clientVerCode;

	private Context context;

	public Context getContext() {
		return context;
	}

	protected AbstractVersionCheck(Context context) {
		this.context = context;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			clentVerName = pi.versionName;
			clientVerCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sharedPreferencesUtil = new SharedPref(
				VERSION_CHECK,context);
	}

	/**
	 * onPostExecute calls handle only when this returns true for the task's type.
	 */
	protected abstract boolean accept(VersionCheckType versionCheckType);

	protected abstract void handle(String serviceFileName,
			String serviceVersion, int serviceCode, int serviceFileSize)
			throws Exception;

	/**
	 * Does nothing here; both subclasses call it from handle, so overriding it is how a
	 * notification gets added.
	 */
	protected void showNewVersionNotification(String serviceFileName,
			String serviceVersion, int serviceCode, int serviceFileSize) {
	}

	protected  void setIntentExtra(Intent intent, String serviceFileName,
							String serviceVersion, int serviceCode, int serviceFileSize) {
		intent.putExtra(
				"title",
				getContext().getResources().getString(
						R.string.app_name)
						+ "检测到新版本");
		// Reads the release notes saved by invokeNewVersionDescription, or an empty string if none
		// have been saved.
		SharedPref sharedPref=new SharedPref(VERSION_CHECK,getContext());
		intent.putExtra("content",sharedPref.getString(DESCRIPTION, ""));
		intent.putExtra("serviceFileName", serviceFileName);
		intent.putExtra("serviceVersion", serviceVersion);
		intent.putExtra("serviceCode", serviceCode);
		intent.putExtra("serviceFileSize", serviceFileSize);
	}


	/**
	 * Runs one background check. The fields set in doInBackground are read later in onPostExecute,
	 * and each run needs a new instance because an AsyncTask executes only once.
	 */
	class checkVerAsy extends AsyncTask<Void, Void, Integer> {

		private String serviceVersion;
		private int serviceCode;
		private int serviceFileSize;
		private String serviceFileName = "";
		private VersionCheckType versionCheckType;
		private SharedPref util;
		private boolean showToast;

		public checkVerAsy(VersionCheckType versionCheckType) {
			util = new SharedPref(
					VERSION_CHECK, getContext());
			this.versionCheckType = versionCheckType;
		}

		public checkVerAsy(VersionCheckType versionCheckType, boolean showToast) {
			util = new SharedPref(
					VERSION_CHECK, getContext());
			this.versionCheckType = versionCheckType;
			this.showToast = showToast;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 0 when there is nothing to do, 1 for a newer build with the same major
			// version, 2 for a newer major version, and -1 for any exception, such as a
			// non-numeric code or size.
			try {
				JSONObject jsonObject = invokeInternal(regUrl(context, R.string.inside_app_ver_check)
						+"&userId="+GXClient.getInstance().getUserInfoManager().getUserId());
				if (jsonObject != null) {

					serviceVersion = JsonUtil.GetVersionName(jsonObject,"versionName");
					serviceCode = Integer.parseInt(JsonUtil.GetVersionName(jsonObject,"versionCode"));
					serviceFileSize = Integer.parseInt(JsonUtil.GetVersionName(jsonObject,"fileSize"));
                    serviceFileName=JsonUtil.GetVersionName(jsonObject,"fileName");

					// An empty server or installed name, or equal codes, means no update. An
					// installed code above the server's also ends at the final return 0.
					if (TextUtils.isEmpty(serviceVersion)
							|| TextUtils.isEmpty(clentVerName)
							|| clientVerCode == serviceCode) {
						return 0;
					}
					if (clientVerCode < serviceCode) {
						invokeNewVersionDescription(serviceVersion);
						// The major version is the text before the first dot. Server 3.1.0 against
						// installed 2.9.4 gives 3 and 2, so 2 is returned. A lower server major
						// falls through to 0, and a name without a dot throws and yields -1.
						int serverMajor = Integer.parseInt(serviceVersion.substring(0,serviceVersion.indexOf(".") ));
						int clientMajor = Integer.parseInt(clentVerName.substring(0,clentVerName.indexOf(".") ));
						if(clientMajor == serverMajor){
							return 1;
						}else if(clientMajor < serverMajor){
							return 2;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		/**
		 * Saves the body of <download base><versionName>.txt under DESCRIPTION. A failed fetch
		 * throws, and the task then returns -1.
		 */
		private void invokeNewVersionDescription(String versionName) throws Exception {
			if(TextUtils.isEmpty(versionName)){
				return;
			}
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(regUrl(context, R.string.inside_app_download_url));
			urlBuffer.append(versionName);
			urlBuffer.append(".txt");
			String result = invokeDescription(urlBuffer.toString());
			util.initString(DESCRIPTION, result);
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			try {
				// Only a result of 0 or an empty file name stops here; 1, 2 and -1 all go on, and
				// handle never receives the result value. The toast appears only when the task was
				// started with showToast and the context is an Activity.
				if (TextUtils.isEmpty( serviceFileName) ||  result== 0) {
					if(showToast && getContext() instanceof Activity){
						ToastUtil.showToast(getContext(),Toast.LENGTH_SHORT,"没有新版本!");
					}
					return;
				}

				if (accept(versionCheckType)) {
					handle(serviceFileName, serviceVersion, serviceCode,
							serviceFileSize);
				}
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}
	}


	public static enum VersionCheckType {
		Foregaound, BackGround
	}

	/**
	 * The version URLs are paths on the registration server the app is set to (pref serverPort).
	 */
	public static String regUrl(Context context, int resId) {
		return Api.baseUrl() + context.getResources().getString(resId);
	}

	/**
	 * Sends an empty form-encoded POST with 30-second timeouts and returns the raw body, without
	 * any JSON or success check.
	 */
	public static String invokeDescription(String url) throws IOException {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			byte[] buffer = new byte[0];

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
			conn.setRequestProperty("x-client", "Android");
			conn.setFixedLengthStreamingMode(buffer.length);
			conn.setDoOutput(true);

			conn.connect();

			out = conn.getOutputStream();
			out.write(buffer);
			out.flush();

			in = conn.getInputStream();
			return AbstractVersionCheck.readFullString(in);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static JSONObject invokeInternal(String url) throws IOException {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;

		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			byte[] buffer = new byte[0];

			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("x-requested-with", "XMLHttpRequest");
			conn.setRequestProperty("x-client", "Android");
			conn.setFixedLengthStreamingMode(buffer.length);
			conn.setDoOutput(true);

			conn.connect();

			out = conn.getOutputStream();
			out.write(buffer);
			out.flush();

			in = conn.getInputStream();
			// The body must be JSON whose success field is true. Otherwise the errors text becomes
			// the IOException message, and parse failures are rewrapped as IOException.
			String s = AbstractVersionCheck.readFullString(in);
			try {
				JSONObject obj = new JSONObject(s);
				if (!JsonUtil.getBoolean(obj,"success", false)) {
					throw new IOException(JsonUtil.getString(obj,"errors"));
				}
				return obj;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Collects 10240-byte reads until read returns -1 and decodes only once at the end, so UTF-8
	 * characters split across reads stay whole. The caller is left to close the stream.
	 */
	public static String readFullString(InputStream data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		for (int count = data.read(buffer); count >= 0; count = data
				.read(buffer)) {
			bos.write(buffer, 0, count);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}

}
