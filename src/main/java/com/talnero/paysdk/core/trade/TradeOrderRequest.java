/*
 * Collects the merchant's order fields as the parameters of a trade create call. execute then
 * posts them through CloudClient to the gateway base URL plus the create path, parses the answer
 * into a BaseConfig and hands it to the TradeCallback. setCallback must come before execute,
 * because the end is reported without a null check. Each setter writes one named parameter, so
 * setting a field twice keeps the last value.
 */
package com.talnero.paysdk.core.trade;

import android.content.Context;

import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.core.model.base.BaseConfig;
import com.talnero.paysdk.core.net.CloudClient;
import com.talnero.paysdk.internal.http.response.TradeCallback;
import com.talnero.paysdk.network.request.BaseRequest;

import org.json.JSONObject;

/**
 * Creates a trade at the pay gateway from the merchant's order.
 */
public class TradeOrderRequest extends BaseRequest {
    /**
     * Set by setCallback and used only by the callback step of execute.
     */
    private TradeCallback callback;

    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
    }

    public void setOrderId(String orderId) {
        addParam("orderId", orderId);
    }

    public void setTotalAmount(String totalAmount) {
        addParam("totalAmount", totalAmount);
    }

    public void setCurrency(String currency) {
        addParam("currency", currency);
    }

    public void setCallbackUrl(String callbackUrl) {
        addParam("callbackUrl", callbackUrl);
    }

    public void setSubject(String subject) {
        addParam("subject", subject);
    }

    public void setCustId(String custId) {
        addParam("custId", custId);
    }

    public void setToken(String token) {
        addParam("token", token);
    }

    public void setCountryCode(String countryCode) {
        addParam("countryCode", countryCode);
    }

    public void setDescription(String description) {
        addParam("description", description);
    }

    public void setExtra(String extra) {
        addParam("extra", extra);
    }

    public void setTimeoutInSeconds(int timeoutInSeconds) {
        // Stored as a JSON number, unlike the other fields, which are strings.
        addParam("timeoutInSeconds", timeoutInSeconds);
    }

    public void setLanguage(String language) {
        addParam("language", language);
    }

    public void setUserDetail(String userDetail) {
        addParam("userDetail", userDetail);
    }

    public void setWindControlInfo(String windControlInfo) {
        addParam("windControlInfo", windControlInfo);
    }

    public void setCallback(TradeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected BaseConfig parseResponse(JSONObject body) throws Exception {
        // A null body leaves the result unparsed, so isSuccess and isBizOk are both false and the
        // request ends as a failure.
        BaseConfig result = new BaseConfig();
        result.parseJson(body);
        return result;
    }

    @Override
    protected String getUrlKey() {
        // Selects which base URL ConfigUrlManager returns for this request in getUrl.
        return "gateWay";
    }

    @Override
    public String getPath() {
        return "api/gateway/trade/create";
    }

    /** Sends the request on a worker thread; the callback hears the end on the main thread. */
    public void execute(final Context context) {
        TaskHelper.exec(new TaskHelper.Task() {
            // Stays null when sending or parsing throws, which is why onFailure may get a null
            // result.
            private BaseConfig result;

            @Override
            public void execute() throws Exception {
                result = parseResponse(CloudClient.send(TradeOrderRequest.this).getBody());
            }

            @Override
            public void callback(Exception e) {
                // Success needs all three conditions: no exception, code 0 and bizCode 0. For
                // example, code 0 with bizCode 3 goes to onFailure with a null exception and the
                // parsed result.
                if (e == null && result.isSuccess() && result.isBizOk()) {
                    callback.onSuccess(context, result);
                } else {
                    // The boolean that onFailure returns is not used here.
                    callback.onFailure(e, context, result);
                }
            }
        });
    }
}
