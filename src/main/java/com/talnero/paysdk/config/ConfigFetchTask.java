/*
 * A background task that refreshes the cloud config for one update type. It reloads the stored
 * config for the current build type. If the network is up and the update policy says an update is
 * due, it requests a new config, trying each config URL in turn until one returns a parsed body or
 * the rotation wraps back to its starting index. A parsed response is stored and reloaded through
 * SPConfigHelper, and the update time is recorded. Preloading starts whether or not a request was
 * made.
 */
package com.talnero.paysdk.config;

import android.text.TextUtils;

import com.talnero.cloud.base.LocalParams;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.net.NetUtils;
import com.talnero.paysdk.core.net.CloudClient;
import com.talnero.paysdk.core.net.response.CloudResponse;
import com.talnero.paysdk.preload.config.ConfigBean;
import com.talnero.paysdk.preload.config.ConfigRequest;

class ConfigFetchTask extends TaskHelper.Task {
	/**
	 * Update type passed to the policy check and to recordUpdateTime.
	 */
	final int type;
	final SPConfigHelper helper;

	ConfigFetchTask(SPConfigHelper helper, int type) {
		this.helper = helper;
		this.type = type;
	}

	@Override
	public void execute() throws Exception {
		// Refreshes the helper's build type before loading, because the stored keys carry the
		// build type as a suffix and an outdated value would read the other environment's config.
		helper.buildType = ConfigUrlManager.getBuildType();
		helper.loadConfig();
		Logger.d("SPConfigHelper", "getConfig configBean "
				+ (helper.configBean != null ? helper.configBean.toString() : "null") );
		// Without a network the task returns after the local load, with no request and no preload.
		if (!NetUtils.hasNetwork(ObjectStore.getContext())) {
			Logger.d("SPConfigHelper", "network is no available");
			return;
		}
		// If the policy says no update is due, preloading still starts from the locally loaded
		// config.
		if (!helper.policy.isUpdateDue(type)) {
			Logger.d("SPConfigHelper", "doesn't need config");
			//config还未到期，但配置信息前面可能没有预加载过
			helper.startPreload();
			return;
		}
		Logger.d("SPConfigHelper", "start get config tid="+Thread.currentThread().getId());
		boolean finish = false;
		// The starting index is remembered so the rotation stops after one full pass. With URLs A
		// and B starting at 0, a failure at A moves to 1 and a failure at B wraps back to 0, which
		// ends the loop.
		int startIndex = ConfigUrlManager.getInstance().getConfigUrlIndex();
		int nextIndex = startIndex;
		while(!finish) {
			try {
				ConfigRequest request = new ConfigRequest();
				LocalParams params = LocalParams.createLocalParams(ObjectStore.getContext());
				request.setAppId(params.appId);
				request.setAppVerName(params.appVerName);
				CloudResponse response = CloudClient.send(request);
				ConfigBean bean = (ConfigBean)request.parseResponse(response.getBody());
				// A non-empty raw body counts as a reply, even with a business error. An empty one
				// is treated as a failed request and moves to the next URL.
				if(!TextUtils.isEmpty(bean.getRaw())) {
					if (bean.isSuccess() && bean.isBizOk()) {
						// The data and the index of the URL that answered are stored under
						// build-type-suffixed keys, which loadConfig then reads back.
						ConfigStore.putValue(helper.buildKey("spCloudConfig"), bean.getData().toString());
						ConfigStore.putValue(helper.buildKey("spCloudConfigUrlIndex"), nextIndex +"");

						helper.loadConfig();
						Logger.d("SPConfigHelper", "get config success: " + bean.toString());
					} else {
						Logger.d("SPConfigHelper", "get config biz error. " + bean.toString());
					}
					//成功和错误都要记录下更新时间
					UpdateConfigPolicy.recordUpdateTime(type);
					// The update time is recorded before the loop ends, so a business error also
					// waits for the next due time.
					finish = true;
				}  else {
					//请求失败时切换到下一个地址，轮完一圈后结束
					nextIndex = helper.nextUrlIndex(nextIndex);
					Logger.d("SPConfigHelper", "get config failed. nextIndex: " + nextIndex + " msg: " + ( response != null ? response.toString() : "unknown error"));
					// When the rotation returns to its starting index, every URL has been tried
					// once and the loop stops.
					if(nextIndex == startIndex) {
						finish = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception from sending or parsing rotates to the next URL in the same way as
				// an empty reply.
				nextIndex = helper.nextUrlIndex(nextIndex);
				Logger.d("SPConfigHelper", "get config failed for exception. nextIndex: " + nextIndex + " msg: " + e.getMessage());
			if(nextIndex == startIndex) {
				finish = true;
			}
		}
		}
		Logger.d("SPConfigHelper", "getConfig finish");
		// Preload uses whatever config is current, either the newly loaded one or the earlier
		// local one.
		helper.startPreload();
	}

	@Override
	public void callback(Exception e) {
	}
}
