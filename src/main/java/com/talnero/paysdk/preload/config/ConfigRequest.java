/*
 * Builds the request that fetches the SDK configuration through BaseRequest. The constructor sends
 * the current config version from SPConfigHelper and the SDK version, and the setters add the app
 * id and version name. The response JSON is turned into a ConfigBean through parseJson, which
 * reads the payload from BaseConfig's data object, and any parse exception propagates to
 * BaseRequest.
 */
package com.talnero.paysdk.preload.config;

import org.json.JSONObject;

import com.talnero.paysdk.config.SPConfigHelper;
import com.talnero.paysdk.core.model.base.BaseConfig;
import com.talnero.paysdk.network.request.BaseRequest;

public class ConfigRequest extends BaseRequest {
    private static final String KEY_APPID="appId";
    private static final String KEY_APPVERNAME="appVerName";
    public ConfigRequest() {
        this.setHostKey("hostConfig");
        addParam("configVersion", SPConfigHelper.getInstance().getConfigVersion());
        addParam("sdkVersion", "1.2.03");
        setTag("empty");
    }

    @Override
    public BaseConfig parseResponse(JSONObject jsonObject) throws Exception {
        ConfigBean cb = new ConfigBean();
        cb.parseJson(jsonObject);
        return cb;
    }
    public void setAppId(String appId) {
        addParam(KEY_APPID, appId);
    }

    public void setAppVerName(String appVerName) {
        addParam(KEY_APPVERNAME, appVerName);
    }

    @Override
    protected String getUrlKey() {
        return "configUrl";
    }

    @Override
    public String getPath() {
        return "api/gateway/config";
    }
}
