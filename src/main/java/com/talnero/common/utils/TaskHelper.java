/*
 * Dispatches work to a shared cached thread pool and hands results back through a Handler on the
 * main looper. Delays are timed on the main thread: a delayed Runnable is posted there first and
 * only then submitted to the pool, so a busy main thread also holds back delayed background work.
 * A Task runs execute on a worker and then callback on the main thread; a UITask never has execute
 * called and only gets callback(null).
 */
package com.talnero.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.talnero.common.appertizers.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work. A Task's execute runs on a worker thread, then its callback on
 * the main thread with the exception execute threw, or null. A UITask has only the callback.
 */
public class TaskHelper {
    private static final String TAG = "TaskHelper";
    /**
     * A cached pool makes threads as needed and reuses idle ones, so submitted work does not wait
     * behind other work.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static abstract class Task {
        public Task() {
        }

        public Task(Object key) {
        }

        public void execute() throws Exception {
        }

        public abstract void callback(Exception e);
    }

    public static abstract class UITask extends Task {
    }

    public static abstract class RunnableWithName implements Runnable {
        private final String name;

        public RunnableWithName(String name) {
            this.name = name;
        }

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } catch (Throwable t) {
                Logger.w(TAG, name, t);
            }
        }
    }

    public static void exec(Task task) {
        exec(task, 0, 0);
    }

    public static void exec(Task task, long delay) {
        exec(task, delay, 0);
    }

    /**
     * execute starts after executeDelay ms; the callback follows callbackDelay ms after it ends.
     */
    public static void exec(final Task task, final long executeDelay, final long callbackDelay) {
        // For a UITask execute is never called, even if overridden, and the two delays simply add:
        // 100 and 50 ms give a callback 150 ms after exec.
        if (task instanceof UITask) {
            MAIN.postDelayed(() -> task.callback(null), executeDelay + callbackDelay);
            return;
        }
        exec(() -> {
            Exception error = null;
            try {
                task.execute();
            } catch (Exception e) {
                error = e;
            }
            // The caught exception is copied into a final local because the lambda posted below
            // can only capture effectively final values.
            final Exception result = error;
            MAIN.postDelayed(() -> task.callback(result), callbackDelay);
        }, executeDelay);
    }

    public static void exec(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    public static void exec(final Runnable runnable, long delay) {
        // A zero or negative delay submits at once from the calling thread; otherwise the main
        // Handler waits and then submits.
        if (delay <= 0) {
            exec(runnable);
        } else {
            MAIN.postDelayed(() -> exec(runnable), delay);
        }
    }

    public static void execZForSDK(RunnableWithName runnable) {
        exec(runnable);
    }
}
