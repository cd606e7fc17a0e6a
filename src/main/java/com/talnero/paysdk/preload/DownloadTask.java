/*
 * Downloads a batch of preload files one after another as a TaskHelper task. It passes each cache
 * key and item from the map that PreloadManager.preload built to PreloadManager.downloadFile.
 */
package com.talnero.paysdk.preload;

import android.util.Log;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.preload.config.ConfigBean.PreloadItem;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

class DownloadTask extends TaskHelper.Task {
    final Map<String, PreloadItem> tasks;
    final PreloadManager manager;

    DownloadTask(PreloadManager manager, Map<String, PreloadItem> tasks) {
        this.manager = manager;
        this.tasks = tasks;
    }

    @Override
    public void execute() throws Exception {
        Log.d(PreloadManager.TAG, "start download tid=" + Thread.currentThread().getId());
        Iterator<Entry<String, PreloadItem>> iterator = this.tasks.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, PreloadItem> entry = iterator.next();
            String key = entry.getKey();
            PreloadItem item = entry.getValue();
            Logger.d(PreloadManager.TAG, "start url=" + item);
            // downloadFile catches and logs its own failures, so one bad URL does not stop the
            // remaining entries.
            this.manager.downloadFile(key, item);
        }

    }

    @Override
    public void callback(Exception e) {
    }
}
