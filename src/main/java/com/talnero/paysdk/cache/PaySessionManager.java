/*
 * Keeps the payment sessions of the process in one shared instance, keyed by integer, and mirrors
 * them to PreferenceStore so they can be rebuilt later. saveSessions writes each session as JSON
 * under its key in decimal text, and restoreSession reads one back when memory has none; only
 * fields written by PaymentSession.toJson survive, so a restored session has no callback or
 * result. init runs the SDK start-up once, either at once or after a delay through PreloadTask.
 */
package com.talnero.paysdk.cache;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.base.activity.ActivityMonitor;
import com.talnero.paysdk.config.ConfigUrlManager;
import com.talnero.paysdk.internal.init.AppInitializer;
import com.talnero.paysdk.internal.stats.EventReporter;
import com.talnero.paysdk.prefs.PreferenceStore;
import com.talnero.paysdk.internal.storage.TimingTracker;
import com.talnero.paysdk.pay.entry.SPInitPara;
import com.talnero.paysdk.pay.entry.SPPayService;

/**
 * Save the payment session list.
 */
public class PaySessionManager {

    public PaySessionManager() {
        sessions = new SparseArray<>();
    }

    /**
     * The holder class creates the instance on the first getInstance call, through the JVM's class
     * initialisation.
     */
    private static class SingletonHolder {
        public static PaySessionManager instance = new PaySessionManager();
    }

    public static PaySessionManager getInstance() {
        return PaySessionManager.SingletonHolder.instance;
    }

    private SparseArray<PaymentSession> sessions;

    //------------------------------------------------------------------------------------------------------------------------
    // Session Map related operation

    public void putSession(int key, PaymentSession session) {
        sessions.put(key, session);
    }

    /**
     * Removes only the in-memory entry; a copy saved in PreferenceStore stays.
     */
    public void removeSession(int key) {
        sessions.remove(key);
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Save and recover

    public void saveSessions() {
        for (int i = 0; i < sessions.size(); i++) {
            int key = sessions.keyAt(i);
            PaymentSession session = sessions.get(key);

            if (session != null) {
                String json = session.toJson();
                Logger.d("SPPayManager", "onSave: [" + key + "]=" + json);

                PreferenceStore.putString("" + key, json);
            }
        }
    }

    public PaymentSession getSession(int key) {
        return sessions.get(key);
    }

    public void restoreSession(int key) {
        // A session already in memory is never replaced by the saved copy. If fromJson fails on a
        // malformed entry it returns null and null is stored, so getSession then returns null as
        // for an unknown key.
        if (sessions.get(key) == null) {
            String json = PreferenceStore.getString("" + key);

            if (!TextUtils.isEmpty(json)) {
                Logger.d("SPPayManager", "onRestore: [" + key + "]=" + json);

                PaymentSession paymentSession = PaymentSession.fromJson(json);

                sessions.put(key, paymentSession);
            }
        }
    }

    public SparseArray<PaymentSession> getSessions() {
        return sessions;
    }

    /**
     * Keys come in SparseArray order, which is ascending: keys 7 and 3 give "3;7;", and no
     * sessions give an empty string.
     */
    public String getSessionKeys() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sessions.size(); ++i) {
            sb.append(sessions.keyAt(i) + ";");
        }

        return sb.toString();
    }


    //------------------------------------------------------------------------------------------------------------------------
    // 初始

    private boolean initialized = false;

    public synchronized void init(final Application application, final SPInitPara initPara) {
        if (initialized) {
            return;
        }
        // The flag is set before any work, so a later call is ignored even while a delayed
        // start-up has not yet run.
        initialized = true;

        if (initPara != null) {
            Log.d("preload", "delay=" + initPara.getInitDelay());
        }

        // A positive init delay hands the work to a PreloadTask scheduled through TaskHelper;
        // otherwise doInit runs on the calling thread.
        if (initPara != null && initPara.getInitDelay() > 0) {
            TaskHelper.exec(new PreloadTask(this, application, initPara), 0, initPara.getInitDelay());
        }
        else {
            doInit(application, initPara);
        }
    }

    public void doInit(final Application application, final SPInitPara initPara) {
        // An existing context in ObjectStore is kept; the application only fills an empty slot.
        if (ObjectStore.getContext() == null) {
            ObjectStore.setContext(application);
        }
        TimingTracker.initialize();
        EventReporter.getInstance().report("VE_Click", "/App/Start/0", null);

        // With a null application the monitoring, initialiser, binding and config steps are
        // skipped, but initPara.storeData is still called with that null application.
        if (application != null) {
            ActivityMonitor.getInstance().register(application);

            AppInitializer.init(application);

            ApplicationBinder.bind(application);

            // Preload delay defaults to 5000 ms
            ConfigUrlManager.getInstance().init(initPara != null && initPara.getPreloadDelay() > 0 ? initPara.getPreloadDelay() : 5000, 0);
        }

        if (initPara != null) {
            initPara.storeData(application, SPPayService.isSetSunitExtraInfo);
        }
    }
}
