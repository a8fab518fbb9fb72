/*
 * Keeps the local record of an organization's plugins and their functions in step with the server,
 * and serves that record to callers. requestFunctions fetches the server list, rewrites the
 * function rows and passes the plugin list to updatePluginAndFunction. On a background thread,
 * that method deletes plugins the server dropped, inserts or re-versions the rest, queues their
 * packages with the download executor and then notifies listeners. The query methods read the rows
 * back and resolve each function either to a native activity from the bundled functions XML or to
 * its plugin's directory under the production root. pluginNegotiate, setPluginsDownloaded and
 * isPluginsHashEquals cover a package from negotiation to a recorded download, and loadDevPlugins
 * builds functions from a local XML file for debugging.
 */
package com.eltetec.base.service;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Base64;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.R;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImFunction;
import com.eltetec.base.db.entity.GXImFunctionId;
import com.eltetec.base.db.entity.GXImPlugin;
import com.eltetec.base.db.entity.GXImPluginId;
import com.eltetec.base.file.download.PluginsDownloadJobExecutor;
import com.eltetec.base.invoke.GXCmdUrl;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.utils.DomUtils;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.InvokeUtil;
import com.eltetec.base.utils.QueryWhereUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GXPluginService  {
	private static final String TAG="GXPluginService";
	/**
	 * Observers notified through refreshFunctionChange once a background plugin sync has run.
	 */
	private GXEventListenerList<GXPluginsListener> listeners = new GXEventListenerList<GXPluginsListener>();
	
	private GXService gxService;
	
	/**
	 * Stays null unless debug H5 mode is on at construction; loadDevPlugins creates it lazily
	 * otherwise.
	 */
	private String DEV_APP_ROOT;
	/**
	 * Absolute path of a "webapp" entry under the app's database directory; every production
	 * plugin directory is built under it.
	 */
	private String PROD_APP_ROOT;
	
	public GXPluginService(GXService gxService) {
		this.gxService = gxService;
		
		if (GXOptions.DEBUG_H5_MODE) {
			DEV_APP_ROOT = GXFileService.ROOT_NODE + "_dev_app";
			File file = new File(DEV_APP_ROOT);
			file.mkdir();
		}
		
		// mkdirs also creates missing parent directories, so the root exists before any plugin
		// path is derived from it.
		File prod_app = gxService.getContext().getDatabasePath("webapp");
		PROD_APP_ROOT = prod_app.getAbsolutePath();
		
		prod_app.mkdirs();
	}
	
	public void addPluginsListener(GXPluginsListener appDownloadListener) {
		listeners.addListener(appDownloadListener);
	}
	
	public void removePluginsListener(GXPluginsListener appDownloadListener) {
		listeners.removeListener(appDownloadListener);
	}
	
	public GXEventListenerList<GXPluginsListener> getListeners() {
		return listeners;
	}
	
	/**
	 * An empty orgId falls back to the logged-in user's current org, so listeners always receive a
	 * concrete org id.
	 */
	private void refreshFunctionChange(final String orgId) {
		listeners.fireListener(new GXEventListenerList.ListenerCallable<GXPluginsListener>() {
			@Override  
			public void call(GXPluginsListener listener) {
				listener.onFunctionChanged(GXStringUtils.isEmpty(orgId)?gxService.getUserService().getUserInfo().getCurOrgId(): orgId);  
			} 
		}); 
	}
	
	/**
	 * 获取所有插件
	 */
	public List<GXPlugins> getAllPlugins(){
		List<GXPlugins> plugins = new ArrayList<>();
		try {
			// No where clause, arguments or ordering, so plugins from every org and instance are
			// returned.
			List<GXImPlugin> pluginList = gxService.getEntityService().query(GXImPlugin.class, null, (Object[])null, null);
			if(pluginList!=null){
				for(GXImPlugin p:pluginList){
					GXPlugins gxPlugins = p.toGXPlugins();
					// Each plugin is filled with its functions by a separate query per plugin.
					gxPlugins.setFunctionList(getAllFunctionsByPluginsId(gxPlugins.getId()));
					plugins.add(gxPlugins);
				}
			}
		} catch (PersistException e) {
			// On a persistence error the plugins collected so far are returned rather than an
			// exception.
			e.printStackTrace();
		}	
		
		return plugins;
	}
	
	/**
	 * 获取公司的所有应用功能
	 */
	public List<GXFunction> getFunctionsByOrgId(String orgId,boolean isAll){
		List<GXFunction> gxFunctions = new ArrayList<>();
		try {
			List<GXImFunction> functionList;
			// With isAll the filter is the org alone; otherwise it is narrowed to the user's
			// current instance, which is null when no user info exists.
			if(isAll){
				functionList  = gxService.getEntityService().query(GXImFunction.class, QueryWhereUtil.toWhereClause(new String[]{"ORG_ID"}), new Object[]{orgId}, "MENU_ID");
			}else{
				GXUserInfo userInfo = gxService.getUserService().getUserInfo();
				String instanceId = null;
				if(userInfo != null){
					instanceId = userInfo.getCurOrgInstance();
				}
				functionList = gxService.getEntityService().query(GXImFunction.class,
						QueryWhereUtil.toWhereClause(new String[]{"ORG_ID", "INSTANCE_ID"}),
						new Object[]{orgId,instanceId}, "MENU_ID");
			}

			if(functionList!=null&&functionList.size()>0){
				for(GXImFunction f:functionList){
					GXFunction function = f.toGXFunction();
					// Original functions are native screens and get an activity from the bundled
					// XML; the others are web plugins and get the directory their files live in.
					if (f.getOriginal()) {
						setFunctionActivity(function);
					}else {
						function.setPluginRootUrl(getProdPluginsRoot(new GXImPluginId(f.getId().getPluginId(), f.getOrgId(), f.getId().getInstanceId())));
					}
					gxFunctions.add(function);
				}
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return gxFunctions;
	}
	
	public List<GXFunction> getFunctionsCommonUse(String orgId,boolean commonUse){
		List<GXFunction> gxFunctions = new ArrayList<>();
		try {
			GXUserInfo userInfo = gxService.getUserService().getUserInfo();
			String instanceId = null;
			if(userInfo != null){
				instanceId = userInfo.getCurOrgInstance();
			}


			// HIDE is matched against 1 when commonUse is true and 0 otherwise; unlike
			// getFunctionsByOrgId there is no MENU_ID ordering.
			List<GXImFunction> functionList = gxService.getEntityService().query(GXImFunction.class,
							QueryWhereUtil.toWhereClause(new String[]{"ORG_ID", "INSTANCE_ID", "HIDE"}),
							new Object[]{orgId, instanceId, commonUse ? 1 : 0}, null);
			
			if(functionList!=null&&functionList.size()>0){
				for(GXImFunction f:functionList){
					GXFunction function = f.toGXFunction();
					if (f.getOriginal()) {
						setFunctionActivity(function);
					}else {
						function.setPluginRootUrl(getProdPluginsRoot(new GXImPluginId(f.getId().getPluginId(), f.getOrgId(), f.getId().getInstanceId())));
					}
					gxFunctions.add(function);
				}
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return gxFunctions;
	}
	
	/**
	 * Walks the bundled functions XML until a function tag whose id matches, copies its activity
	 * attribute onto the function and stops; if none matches, the activity is left unchanged.
	 */
	private void setFunctionActivity(GXFunction function){
		XmlResourceParser xrp = gxService.getContext().getResources().getXml(R.xml.functions);
		try {
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(xrp.getEventType() == XmlPullParser.START_TAG){
					if (xrp.getName().equals("function")) {
						String id = xrp.getAttributeValue(null, "id");
						if(id.equals(function.getId())){
							// These two reads are discarded; only activity is applied.
							xrp.getAttributeValue(null, "name");
							xrp.getAttributeValue(null, "icon");
							String activity = xrp.getAttributeValue(null, "activity");
							function.setActivity(activity);
							return ;
						}
					}	
				}
				// Advancing is needed on every non-matching event, or the loop would never reach
				// END_DOCUMENT.
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有功能
	 */
	public List<GXFunction> getAllFunctions(boolean isAll){
		// Returns null, not an empty list, when no user is logged in, so callers must tell the two
		// apart.
		if(!GXClient.getInstance().isUserLogin()){
			return null;
		}
		
		return getFunctionsByOrgId(gxService.getUserService().getUserInfo().getCurOrgId(), isAll);
	}

	/**
	 * 获取常用功能
	 */
	public List<GXFunction> getCommonUseFunctions(boolean commonUse) {
		// Unlike getAllFunctions there is no login check; the current user info is used directly.
		return getFunctionsCommonUse(gxService.getUserService().getUserInfo().getCurOrgId(), commonUse);
	}
	
	/**
	 * 获取应用下所有的功能
	 */
	public List<GXFunction> getAllFunctionsByPluginsId(String pluginsId){
		List<GXFunction> gxFunctions = new ArrayList<>();
		try {
			// Functions here are converted without activity or plugin root resolution.
			List<GXImFunction> functionList = gxService.getEntityService().query(GXImFunction.class, QueryWhereUtil.toWhereClause(new String[]{"PLUGIN_ID"}), new Object[]{pluginsId}, null);
			if(functionList!=null){
				for(GXImFunction f:functionList){
					gxFunctions.add(f.toGXFunction());
				}
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		
		return gxFunctions;
	}
	
	/**
	 * Fetches the user's plugins and functions for an org and instance from the server, stores the
	 * functions locally and starts the plugin sync; callback.onSuccess fires as soon as the sync
	 * thread is started, not after it finishes.
	 */
	public void requestFunctions(final String orgId, final String instanceId, final InvokeCallback<List<GXPlugins>> callback){
		new Invoke(GXClient.getInstance()).getEntCommandCall(orgId,instanceId)
				.jsonInvoke(null,  "user",  GXCmdUrl.getUserFunctions.name(), 
				 InvokeUtil.toJsonObject("type",GXCmdUrl.Mobile.name(),"orgId",orgId),
				 (ret)->{
						try{
						LoggerUtil.i(ret == null?null:ret.toString());
						// A null reply, success false, or a reply without messages each end in
						// onError(null).
						if(ret == null){
							callback.onError(null);
							return;
						}
						if(!ret.getBoolean("success")){
							callback.onError(null);
							return;
						}
						
						if(ret.has("messages")){
							// The current org and instance are switched before parsing, so
							// getProdPluginsRoot and the query methods resolve against this org
							// from here on.
							gxService.getUserService().getUserInfo().setCurOrgId(orgId);
							gxService.getUserService().getUserInfo().setCurOrgInstance(instanceId);

							List<GXPlugins> pluginDtos = new ArrayList<GXPlugins>();
							JSONObject jsonObject = ret.getJSONObject("messages");
							JSONArray pluginsArray;
							// Missing plugins or functions keys are read as empty arrays rather
							// than errors.
							if(jsonObject.has("plugins")){
								pluginsArray = jsonObject.getJSONArray("plugins");
							}else {
								pluginsArray = new JSONArray();
							}
							JSONArray functionsArray;
							if (jsonObject.has("functions")) {
								functionsArray = jsonObject.getJSONArray("functions");
							}else {
								functionsArray = new JSONArray();
							}

							for (int i = 0; i < pluginsArray.length(); i++) {
								JSONObject jo = pluginsArray.getJSONObject(i);
								if (jo != null) {
									// The download URL comes from the server's path field and the
									// file hash from appFileHash, later compared in
									// isPluginsHashEquals.
									GXPlugins pluginDto = new GXPlugins();
									pluginDto.setId(InvokeUtil.getString(jo, "id"));
									pluginDto.setOrgId(orgId);
									pluginDto.setFileHash(InvokeUtil.getString(jo, "appFileHash"));
									pluginDto.setCurVersion(InvokeUtil.getString(jo, "version"));
									pluginDto.setName(InvokeUtil.getString(jo,"name"));
									pluginDto.setDownloadUrl(InvokeUtil.getString(jo,"path"));
									pluginDto.setInstance(instanceId);

									pluginDtos.add(pluginDto);
								}
							}
							// Called with no where clause before the new rows are written, so the
							// function rows are rebuilt from this reply rather than merged.
							gxService.getEntityService().delete(GXImFunction.class, null, null);
							for (int i = 0; i < functionsArray.length(); i++) {
								JSONObject jo = functionsArray.getJSONObject(i);
								if (functionsArray.get(0) != null) {
									GXImFunction gxImFunction = new GXImFunction();
									// Function rows are keyed by instance, plugin id and function
									// id; the org id is stored separately.
									GXImFunctionId id = new GXImFunctionId(instanceId,InvokeUtil.getString(jo, "pluginId"),InvokeUtil.getString(jo, "id"));
									gxImFunction.setId(id);
									gxImFunction.setFunctionId(InvokeUtil.getString(jo, "id"));
									gxImFunction.setFunctionName(InvokeUtil.getString(jo, "name"));
									gxImFunction.setIcon(InvokeUtil.getString(jo,"icon"));
									gxImFunction.setLaunchOptions(InvokeUtil.getString(jo, "launchOptions"));
									gxImFunction.setMenuId(InvokeUtil.getString(jo, "menuId"));
									gxImFunction.setMenuName(InvokeUtil.getString(jo, "menuName"));
									gxImFunction.setUrl(InvokeUtil.getString(jo, "url"));
									gxImFunction.setOriginal(InvokeUtil.getBoolean(jo, "original"));
									gxImFunction.setPluginName(InvokeUtil.getString(jo, "pluginName"));
									gxImFunction.setOrgId(orgId);
									// A failed insert is reported through onError and the loop
									// carries on with the next function.
									try {
										gxService.getEntityService().persist(gxImFunction);
									} catch (PersistException e) {
										LoggerUtil.e(e.getMessage());
										callback.onError(e);
									}
								}
							}

							// The plugin list goes to the background sync before onSuccess
							// receives the same list.
							updatePluginAndFunction(orgId,instanceId,pluginDtos);
							callback.onSuccess(pluginDtos);
							
						}else{
							callback.onError(null);
							return ;
						}
						
					}catch(Exception e){
						e.printStackTrace();
						
						// Any parse or persistence exception thrown inside the handler is reported
						// through the callback instead of escaping.
						callback.onError(e);
					}
				   },(err)->{
					// The callback is told first; the message is logged afterwards.
					callback.onError(err);
					String message= err.getLocalizedMessage();
					LoggerUtil.e(message);
				   });
	}

	/**
	 * 插件应用协商
	 */
	public void pluginNegotiate(final GXPlugins plugins, final InvokeCallback<JSONObject> invokeCallback) {
		// A null plugin returns without calling either callback method.
		if (plugins == null) {
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("pluginId", plugins.getId());
		params.put("version", plugins.getCurVersion());
		params.put("type", GXCmdUrl.Mobile.name());
		// The current fileId is sent so the server can answer with the package to fetch.
		params.put("fileId", plugins.getFileId());

		JSONObject param=new JSONObject(params);

		LoggerUtil.i("下载插件协商pluginNegotiate：" + param.toString());
		new Invoke(GXClient.getInstance()).getEntCommandCall(plugins.getOrgId(), plugins.getInstance()).jsonInvoke(null, "user", GXCmdUrl.pluginPackageDownNegotiate.name(),
				param,
				ret -> {

					LoggerUtil.i(ret == null ? "null" : ret.toString());

					if (ret == null) {
						invokeCallback.onError(null);
						return;
					}

					if (!InvokeUtil.getBoolean(ret, "success")) {
						invokeCallback.onError(null);
						return;
					}

					JSONObject object = InvokeUtil.getJSONObject(ret, "messages");
					if (object == null) {
						invokeCallback.onError(null);
						return;
					}

					String url = InvokeUtil.getString(object, "url");
					String fileId = InvokeUtil.getString(object, "fileId");
					if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileId)) {
						invokeCallback.onError(null);
						return;
					}

					// Receiving the fileId already held counts as nothing to download and is
					// reported as an error.
					if (fileId.equals(plugins.getFileId())) {
						invokeCallback.onError(null);
						return;
					}

					// The passed plugin object is updated in place with the new URL and fileId and
					// marked as downloading before onSuccess receives the raw reply.
					plugins.setDownloadUrl(url);
					plugins.setFileId(fileId);
					plugins.setDownloading(true);

					invokeCallback.onSuccess(ret);
				},
				err -> {
					LoggerUtil.i("下载插件协商失败：" + (err == null ? "null" : err.toString()));

					invokeCallback.onError(err);
				});
	}
	
	/**
	 * Runs the reconciliation on a daemon thread, which does not keep the JVM alive, and notifies
	 * listeners when done.
	 */
	private void updatePluginAndFunction(final String orgId,final String instanceId,final List<GXPlugins> pluginList) {
		if(pluginList == null){
			return;
		}
		
		Thread t = new Thread(()-> {
				try {
					// Only local plugins of this org and instance take part in the removal check.
					List<GXImPlugin> curPlugins = gxService.getEntityService().query(GXImPlugin.class,
							QueryWhereUtil.toWhereClause(new String[]{"ORG_ID", "INSTANCE_ID"}),
							new String[]{orgId, instanceId}, null);
					
					List<GXImPlugin> removedPlugins = new ArrayList<>();
					
					for(GXImPlugin current:curPlugins){
						GXPlugins found = null;
						for(GXPlugins info:pluginList){
							// A local plugin survives only if the server list has the same plugin
							// id and instance.
							if(info.getId().equals(current.getId().getPluginId()) && info.getInstance().equals(current.getId().getInstanceId())){
								found = info;
								break ;
							}
						}
						
						if(found == null){
							removedPlugins.add(current);
						}
					}
					
					for(GXImPlugin remove:removedPlugins){
						// Function rows are deleted before the plugin row and its directory, by
						// instance and plugin id.
						gxService.getEntityService().delete(GXImFunction.class, QueryWhereUtil.toWhereClause(new String[]{"INSTANCE_ID", "PLUGIN_ID"}), new String[]{remove.getId().getInstanceId(),remove.getId().getPluginId()});
						gxService.getEntityService().delete(remove);
						FileUtils.deleteDir(getProdPluginsRoot(remove.getId()));
					}
					
					for(GXPlugins info:pluginList){
						GXImPlugin localPlugin = gxService.getEntityService().get(GXImPlugin.class, new GXImPluginId(info.getId(), info.getOrgId(), info.getInstance()));
						// An unknown plugin is stored with current and new version equal, marked
						// downloading, and queued for download.
						if (null == localPlugin) {
							localPlugin = new GXImPlugin();
							localPlugin.setId(new GXImPluginId(info.getId(), info.getOrgId(), info.getInstance()));
							localPlugin.setCurrentVersion(info.getCurVersion());
							localPlugin.setNewVersion(info.getCurVersion());
							localPlugin.setDownloading(true);
							localPlugin.setUrl(info.getDownloadUrl());
							localPlugin.setName(info.getName());
							localPlugin.setAppFileHash(info.getFileHash());
							
							gxService.getEntityService().persist(localPlugin);
							
							PluginsDownloadJobExecutor jobExec = gxService.getJobManager().getJobExecutor(PluginsDownloadJobExecutor.class);
							
							jobExec.addTask(info);
						} else {
							// When the versions match, nothing is written or queued, so an
							// unchanged plugin keeps its files.
							if (!TextUtils.equals(localPlugin.getCurrentVersion(),info.getCurVersion())) {// 版本不一致
								localPlugin.setId(new GXImPluginId(info.getId(), info.getOrgId(), info.getInstance()));
								localPlugin.setAppFileHash(info.getFileHash());
								localPlugin.setUrl(info.getDownloadUrl());
								localPlugin.setName(info.getName());
								localPlugin.setCurrentVersion(info.getCurVersion());
								localPlugin.setNewVersion(info.getCurVersion());
								localPlugin.setDownloading(false);
								// The stored fileId is copied onto the outgoing plugin so
								// pluginNegotiate can tell whether the server offers a different
								// package.
								info.setFileId(localPlugin.getFileId());

								// The old files are removed before the new package is queued, so a
								// stale version is not served while it downloads.
								String path = getProdPluginsRoot(localPlugin.getId());
								FileUtils.deleteDir(path);
								
								PluginsDownloadJobExecutor jobExec = gxService.getJobManager().getJobExecutor(PluginsDownloadJobExecutor.class);
								
								jobExec.addTask(info);
								gxService.getEntityService().update(localPlugin);
							}
						} 
					}
				} catch (PersistException e) {
					e.printStackTrace();
				}
				
				// Called even after a persistence error, so listeners always get a change
				// notification.
				refreshFunctionChange(orgId);
		});
		
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Only rewrites the current version; nothing is downloaded and newVersion is left alone.
	 */
	public void updatePluginVersion(String pluginsId,String newVersion,String orgId,String instanceId){
		GXImPlugin localPlugin = null;
		try {
			localPlugin = gxService.getEntityService().get(GXImPlugin.class, new GXImPluginId(pluginsId, orgId, instanceId));
			if(localPlugin != null){
				LoggerUtil.d(TAG, "updatePluginVersion");
				localPlugin.setCurrentVersion(newVersion);
				gxService.getEntityService().update(localPlugin);
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	public void updatePlugin(String pluginsId,String newVersion,String orgId,String instanceId){
		GXImPlugin localPlugin = null;
		try {
			localPlugin = gxService.getEntityService().get(GXImPlugin.class, new GXImPluginId(pluginsId, orgId, instanceId));
			// Acts only when the stored row exists and its version differs; e.g. stored 1.0 and
			// newVersion 1.1 sets both versions to 1.1 and queues a download, while 1.1 again does
			// nothing.
			if(localPlugin != null && !TextUtils.equals(localPlugin.getCurrentVersion(),newVersion)){
				LoggerUtil.d(TAG, "updatePlugin");
				localPlugin.setCurrentVersion(newVersion);
				// 下载完成时以 newVersion 作为当前版本
				localPlugin.setNewVersion(newVersion);
				gxService.getEntityService().update(localPlugin);

				PluginsDownloadJobExecutor jobExecutor = gxService.getJobManager().getJobExecutor(PluginsDownloadJobExecutor.class);
				// The download task is built from the updated row, so it carries that row's stored
				// URL and fileId.
				jobExecutor.addTask(localPlugin.toGXPlugins());
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the outcome of a download: stores the fileId and flag and promotes newVersion to
	 * currentVersion; a missing row is ignored.
	 */
	public void setPluginsDownloaded(GXImPluginId appId, String fileId, boolean downloading) {
		try {
			GXImPlugin app = gxService.getEntityService().get(GXImPlugin.class, appId);
			if(app == null){
				return;
			}
			
			app.setFileId(fileId);
			app.setDownloading(downloading);
			app.setCurrentVersion(app.getNewVersion());
			gxService.getEntityService().update(app);
		} catch (PersistException e) {
			LoggerUtil.e(e.getMessage(), e);
		}
	}
	
	/**
	 * The org segment comes from the logged-in user's current org, not from the id; e.g. root R,
	 * current org o1 and plugin p9 give R/o1/p9, and with no current org the result is R/p9.
	 */
	public String getProdPluginsRoot(GXImPluginId id){
		GXUserInfo userInfo = gxService.getUserService().getUserInfo();
		String orgId = userInfo == null ? null : userInfo.getCurOrgId();
		if (TextUtils.isEmpty(orgId)) {
			return PROD_APP_ROOT + File.separator + id.getPluginId();
		}else {
			return PROD_APP_ROOT + File.separator + orgId + File.separator + id.getPluginId();
		}
	}

	public String getProdPluginsRoot(GXH5PageParams gxh5PageParams) {
		// A null params object or an empty org id yields the production root itself.
		if (gxh5PageParams == null || TextUtils.isEmpty(gxh5PageParams.getOrgId())) {
			return PROD_APP_ROOT;
		}
		return PROD_APP_ROOT + File.separator + gxh5PageParams.getOrgId();
	}
	
	public String getPluginsRoot(){
		return PROD_APP_ROOT;
	}
	
	/**
	 * Base64-encodes the raw hash bytes without line breaks and compares the text with the stored
	 * appFileHash; a missing row or a persistence error yields false.
	 */
	public boolean isPluginsHashEquals(GXImPluginId appId, byte[] hashCode){
		try {
			GXImPlugin app = gxService.getEntityService().get(GXImPlugin.class, appId);
			if(app == null){
				return false;
			}
			String hashStr = new String(Base64.encode(hashCode, Base64.NO_WRAP));
			return hashStr.equals(app.getAppFileHash());
		} catch (PersistException e) {
			LoggerUtil.e(e.getMessage(), e);
		}
		
		return false;
	}
	
	public String getDevPluginsRootPath(){
		return DEV_APP_ROOT;
	}
	
	/**
	 * Builds functions from app_info.xml in the dev root; a missing or unparsable file is logged
	 * and whatever was collected so far, possibly nothing, is returned.
	 */
	public List<GXFunction> loadDevPlugins(boolean isAll) {
		List<GXFunction> gxFunctionList = new ArrayList<>();
		
		if(DEV_APP_ROOT == null){
			DEV_APP_ROOT = GXFileService.ROOT_NODE + "_dev_app";
			File file = new File(DEV_APP_ROOT);
			file.mkdir();
		}
		
		FileInputStream fis = null;
		
		try {
			File file = new File(DEV_APP_ROOT + File.separator + "app_info.xml");
			
			fis = new FileInputStream(file);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			Element root = doc.getDocumentElement();
			String instance = root.getAttribute("orgInstance");
			String orgId = root.getAttribute("orgId");
			root.getAttribute("orgName");
			
			String remoteUrl = root.getAttribute("remoteUrl");
			// The file's remoteUrl is written to a global option as a side effect of loading.
			GXOptions.DEV_REMOTE_URL = remoteUrl;

			// Each functions element supplies the plugin and menu data shared by the function
			// elements nested in it.
			List<Element> elements = DomUtils.findChildElementsByTagName(root,"functions");
			if(elements!=null && elements.size()>0){
				for(Element e:elements){
					String pluginId = e.getAttribute("pluginId");
					String pluginName = e.getAttribute("pluginName");
					String menuName = e.getAttribute("menuName");
					String menuId = e.getAttribute("menuId");

					List<Element> functions = DomUtils.findChildElementsByTagName(e, "function");
					for (Element function : functions) {
						GXUserInfo userInfo = gxService.getUserService().getUserInfo();
						// Without isAll, a function is kept only when the user's current instance
						// equals the file's orgInstance; with no user info nothing is kept.
						if(isAll || (userInfo != null && TextUtils.equals(userInfo.getCurOrgInstance(), instance))) {
							GXFunction gxFunction = new GXFunction();
							gxFunction.setId(function.getAttribute("id"));
							gxFunction.setName(function.getAttribute("name"));
							gxFunction.setPluginId(pluginId);
							gxFunction.setPluginName(pluginName);
							gxFunction.setHide(false);
							gxFunction.setMenuName(menuName);
							gxFunction.setMenuId(menuId);
							gxFunction.setIcon(function.getAttribute("icon"));
							gxFunction.setLaunchOptions(function.getAttribute("arguments"));
							gxFunction.setOrgId(orgId);
							gxFunction.setInstanceId(instance);
							// URLs are remoteUrl plus a slash plus the url attribute; e.g.
							// remoteUrl base and url a/index.html give base/a/index.html.
							String url = remoteUrl + "/" + function.getAttribute("url");
							gxFunction.setUrl(url);
							gxFunction.setPluginRootUrl(remoteUrl);
							gxFunctionList.add(gxFunction);
						}
					}
				}
			}
		
		} catch (Exception ex) {
			LoggerUtil.e(ex.getMessage(), ex);
		} finally {
			// The stream is closed in all cases, and a failure while closing is only logged.
			if(fis != null){
				try {
					fis.close();
				} catch (Exception ex1) {
					LoggerUtil.e(ex1.getMessage(), ex1);
				}
			}
		}
		
		return gxFunctionList;
	}
	
	
}
