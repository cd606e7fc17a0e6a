/*
 * Keeps the parsed cloud config and its update policy, both loaded from ConfigStore under keys
 * suffixed with the build type. When a stored config exists, loadConfig pushes its URL lists and
 * saved URL index into ConfigUrlManager. init schedules a ConfigFetchTask, which shares this
 * object's package-level fields, calls loadConfig again after a fetch, and uses nextUrlIndex to
 * rotate config URLs. startPreload hands the config to PreloadManager when preloading is enabled.
 */
package com.talnero.paysdk.config;

import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.preload.PreloadManager;
import com.talnero.paysdk.preload.config.ConfigBean;

import java.util.List;

public class SPConfigHelper {
	private static SPConfigHelper instance = null;
	//cloud config
	ConfigBean configBean;
	/**
	 * Copied from ConfigUrlManager when the instance is created. ConfigFetchTask refreshes it
	 * before each load.
	 */
	String buildType = ConfigUrlManager.getBuildType();
	UpdateConfigPolicy policy;

	public static SPConfigHelper getInstance() {
		if (instance == null) {
			synchronized (SPConfigHelper.class) {
				if (instance == null) {
					instance = new SPConfigHelper();
				}
			}
		}
		return instance;
	}


	/**
	 * Loads the stored config as soon as the singleton is created, so getConfigBean is filled
	 * before any fetch runs.
	 */
	private SPConfigHelper() {
		loadConfig();
		PreloadManager.getInstance();
		Logger.d("SPConfigHelper",
				"SPConfigHelper configBean " + (configBean != null ? configBean.toString() : "null") );
	}

	/**
	 * Preloading runs only when a config is loaded and the config allows it.
	 */
	final void startPreload() {
		//开始预加载
		if (configBean != null && configBean.isEnablePreload()) {
			PreloadManager.getInstance().preload(configBean);
		} else {
			Logger.d("SPConfigHelper", "startPreload disable preload");
		}
	}

	final void loadConfig() {
		//读网关信息
		String key =  buildKey("spCloudConfig");
		// With a "Prod" build type this reads the key "spCloudConfigProd".
		String value = ConfigStore.getValue(key);
		// A new bean is parsed each time, even from an empty stored value, so configBean is set
		// after every load.
		configBean = new ConfigBean();
		configBean.parse(value);
		// The policy is rebuilt from the new bean, so ConfigFetchTask's due check uses the latest
		// config.
		policy = new UpdateConfigPolicy(configBean);

		String indexKey =  buildKey("spCloudConfigUrlIndex");
		// The URL index last stored by ConfigFetchTask, or 0 if none.
		int configUrlIndex = ConfigStore.getIntValue(indexKey, 0);
		Logger.d("SPConfigHelper", "read configUrlIndex=" +configUrlIndex );

		// Only a stored config replaces URL lists. The setters skip null or empty lists, so
		// missing sections keep their current URLs.
		if (!TextUtils.isEmpty(value)) {
			// The built-in config URLs are passed to addHostConfigs before the host list is read.
			configBean.addHostConfigs(ConfigUrlManager.getInstance().getDefaultConfigUrls());
			ConfigUrlManager.getInstance().setCashierUrls(configBean.getCashierConfig());
			ConfigUrlManager.getInstance().setGatewayUrls(configBean.getGatewayConfig());
			ConfigUrlManager.getInstance().setStatUrls(configBean.getStatConfig());
			ConfigUrlManager.getInstance().setConfigUrls(configBean.getHostConfig());
		}
		// The index is applied after the config list may have been replaced, so it is checked
		// against the new list length.
		ConfigUrlManager.getInstance().setConfigUrlIndex(configUrlIndex);
	}

	public String getConfigVersion() {
		return (configBean != null ? configBean.getConfigVersion() : "");
	}

	public ConfigBean getConfigBean() {
		return configBean;
	}
	/**
	 * 后置到线程池中执行
	 */
	public void init(long delay, final int type) {
		Logger.d("SPConfigHelper",  "init config tid＝" +Thread.currentThread().getId() + " type=" + type);
		// The fetch runs through TaskHelper after the given delay, not on the calling thread.
		TaskHelper.exec(new ConfigFetchTask(this, type), delay);
	}

	int nextUrlIndex(int index) {
		List<String> urls = ConfigUrlManager.getInstance().getConfigUrls();
		int nextIndex = index;
		// If the list is null or empty, the index stays as it is, which lets ConfigFetchTask's
		// wrap check end the loop.
		if (urls != null && urls.size() > 0) {
			// An index past the end resets to 0. With 3 URLs, an index of 5 becomes 0.
			if (nextIndex > urls.size() - 1) {
				nextIndex = 0;
			} else {
				// Otherwise it steps forward and wraps: with 3 URLs, 2 becomes 0 and 0 becomes 1.
				nextIndex++;
				nextIndex %= urls.size();
			}
		}
		// The new index is also stored in ConfigUrlManager, where getUrl("configUrl") reads it.
		// Out-of-range values are ignored there.
		ConfigUrlManager.getInstance().setConfigUrlIndex(nextIndex);
		return nextIndex;
	}

	/**
	 * The build type is appended as a suffix, so "spCloudConfig" becomes "spCloudConfigTest" under
	 * "Test" and each environment keeps its own stored values.
	 */
	String buildKey(String key) {
		return key + buildType;
	}
}
