/*
 * One lazily created background HandlerThread runs Runnables handed to post or postDelayed in
 * arrival order on its looper. finish quits that thread and clears the reference, so the next post
 * starts a new thread.
 */
package com.velreren.shifang.Utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class ThreadHandler extends HandlerThread {
    private static ThreadHandler mThreadHandler = null;

    public static void post(Runnable r) {
        if (mThreadHandler == null) {
            mThreadHandler = new ThreadHandler();
        }
        mThreadHandler.postRunnable(r);
    }

    public static void finish() {
        if (mThreadHandler != null) {
            // quit drops pending messages, including delayed runnables that have not yet run.
            mThreadHandler.quit();
            mThreadHandler = null;
        }
    }

    /**
     * time is a delay in milliseconds, passed to Handler.postDelayed.
     */
    public static void postDelayed(Runnable r, int time) {
        if (mThreadHandler == null) {
            mThreadHandler = new ThreadHandler();
        }
        mThreadHandler.postRunnableDelayed(r, time);
    }

    private ThreadHandler() {
        super("" + System.currentTimeMillis());
        // start() must come before getLooper(), which blocks until the new thread has prepared its
        // looper. The thread name is the current millisecond time.
        start();
        mThreadMessageHandler = new ThreadMessageHandler(getLooper());
    }

    private ThreadMessageHandler mThreadMessageHandler;

    private void postRunnable(Runnable r) {
        mThreadMessageHandler.post(r);
    }

    private void postRunnableDelayed(Runnable r, int time) {
        mThreadMessageHandler.postDelayed(r, time);
    }

    private class ThreadMessageHandler extends Handler {
        public ThreadMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
