package com.talnero.paysdk.cache;

import android.app.Application;
import android.util.Log;

import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.pay.entry.SPInitPara;

/**
 * Carries the arguments of a delayed PaySessionManager.init so TaskHelper can run the start-up
 * later; its callback ignores the exception argument and calls doInit with the captured
 * application and init parameters.
 */
class PreloadTask extends TaskHelper.UITask {
    final PaySessionManager sessionManager;
    final Application application;
    final SPInitPara initPara;

    PreloadTask(PaySessionManager sessionManager, Application application, SPInitPara initPara) {
        this.sessionManager = sessionManager;
        this.application = application;
        this.initPara = initPara;
    }

    @Override
    public void callback(Exception e) {
        Log.d("preload", "callback");
        sessionManager.doInit(application, initPara);
    }
}
