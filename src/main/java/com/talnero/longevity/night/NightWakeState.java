package com.talnero.longevity.night;

import android.content.Intent;

/**
 * Holds the data NightNotifyManager needs before it will start the service. With the empty
 * constructor, every field stays 0 or null until it is set.
 */
public class NightWakeState {

    private int status;// 状态ID
    private String tag;
    private String reason;
    private Intent intent;

    public NightWakeState() {

    }

    public NightWakeState(int status, String tag, String reason, Intent intent) {
        this.status = status;
        this.tag = tag;
        this.reason = reason;
        this.intent = intent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
