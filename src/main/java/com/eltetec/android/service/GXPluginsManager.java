/*
 * Gives plugin and function access on top of the plugin service and the entity store that GXClient
 * exposes. Refreshes ask the plugin service to fetch functions for an org and instance, while the
 * find methods read what it holds. When GXOptions.DEBUG_H5_MODE is set, the function lists come
 * from loadDevPlugins and updateFunctionIndex does nothing. Writes load a stored GXImFunction by
 * its composite key, change it and update it. A PersistException is printed and swallowed, so
 * callers get null or no change.
 */
package com.eltetec.android.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImFunction;
import com.eltetec.base.db.entity.GXImFunctionId;
import com.eltetec.base.db.entity.GXImPlugin;
import com.eltetec.base.db.entity.GXImPluginId;

import java.util.List;

public class GXPluginsManager {

	private GXClient gxClient;

	public GXPluginsManager(GXClient gxClient) {
		this.gxClient = gxClient;
	}

	public void addFunctionChangeListener(GXPluginsListener listener) {
		gxClient.getGxService().getPluginService().addPluginsListener(listener);
	}

	public void removeFunctionChangeListener(GXPluginsListener listener) {
		gxClient.getGxService().getPluginService().removePluginsListener(listener);
	}

	public void refreshFunctions(String orgId, String instanceId, final InvokeCallback<List<GXPlugins>> callback) {
		gxClient.getGxService().getPluginService().requestFunctions(orgId, instanceId, callback);
	}

	/**
	 * Same request as the overload above, but results only go to the log: the org id on success
	 * and the error message on failure.
	 */
	public void refreshFunctions(String orgId, String instanceId) {
		InvokeCallback<List<GXPlugins>> callback = new InvokeCallback<List<GXPlugins>>() {

			@Override
			public void onSuccess(List<GXPlugins> object) {
				LoggerUtil.i("refresh Functions on Success:" + orgId);
			}

			@Override
			public void onError(Throwable throwable) {
				LoggerUtil.e(throwable.getMessage());
			}
		};
		gxClient.getGxService().getPluginService().requestFunctions(orgId, instanceId, callback);
	}

	public List<GXPlugins> findAllPlugins() {
		return gxClient.getGxService().getPluginService().getAllPlugins();
	}

	/**
	 * Both this and findCurFuntions call the same backing methods and differ only in the boolean
	 * passed: true here, false there.
	 */
	public List<GXFunction> findAllFuntions() {
		if (GXOptions.DEBUG_H5_MODE) {
			return gxClient.getGxService().getPluginService().loadDevPlugins(true);
		} else {
			return gxClient.getGxService().getPluginService().getAllFunctions(true);
		}
	}

	public List<GXFunction> findCurFuntions() {
		if (GXOptions.DEBUG_H5_MODE) {
			return gxClient.getGxService().getPluginService().loadDevPlugins(false);
		} else {
			return gxClient.getGxService().getPluginService().getAllFunctions(false);
		}
	}

	public List<GXFunction> findCommonUseFuntions(boolean commonUse) {
		return gxClient.getGxService().getPluginService().getCommonUseFunctions(commonUse);
	}

	public List<GXFunction> findFunctionsByPluginsId(String pluginsId) {
		return gxClient.getGxService().getPluginService().getAllFunctionsByPluginsId(pluginsId);
	}

	/**
	 * The key is built as pluginId, orgId, instanceId. Returns null when no plugin is stored or
	 * the lookup throws.
	 */
	public GXPlugins getGXPlugin(String pluginId, String instanceId, String orgId) {
		try {
			GXImPlugin app = gxClient.getGxService().getEntityService().get(GXImPlugin.class, new GXImPluginId(pluginId, orgId, instanceId));
			if (app != null) {
				return app.toGXPlugins();
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves the list order as each function's index and skips entirely in DEBUG_H5_MODE.
	 */
	public void updateFunctionIndex(List<GXFunction> functions) {
		if (GXOptions.DEBUG_H5_MODE) return;

		int index = 0;
		for (GXFunction f : functions) {
			try {
				GXImFunction function = gxClient.getGxService().getEntityService()
						.get(GXImFunction.class, new GXImFunctionId(f.getInstanceId(), f.getPluginId(), f.getId()));
				if (function != null) {
					// The counter grows only for stored functions, so unstored ones leave no gap.
					// For a list of a, b (not stored) and c, the saved indexes are a=0 and c=1.
					function.setIndex(index++);
					gxClient.getGxService().getEntityService().update(function);
				}
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}
	}

	public String getPluginsRoot() {
		return gxClient.getGxService().getPluginService().getPluginsRoot();
	}

	public void updateFunction(GXFunction function) {
		// A null function is ignored.
		if (function == null) {
			return;
		}
		try {
			// GXFunction is not an entity: the stored GXImFunction takes the edited hide flag.
			GXImFunction f = gxClient.getGxService().getEntityService()
					.get(GXImFunction.class, new GXImFunctionId(function.getInstanceId(), function.getPluginId(), function.getId()));
			if (f != null) {
				f.setHide(function.isHide());
				gxClient.getGxService().getEntityService().update(f);
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改插件的隐藏状态
	 */
	public void updateFunctionVisibility(GXFunction f, boolean hide) {
		try {
			GXImFunction function = gxClient.getGxService().getEntityService()
					.get(GXImFunction.class, new GXImFunctionId(f.getInstanceId(), f.getPluginId(), f.getId()));
			if (function != null) {
				function.setHide(hide);
				gxClient.getGxService().getEntityService().update(function);
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}

	}

}
