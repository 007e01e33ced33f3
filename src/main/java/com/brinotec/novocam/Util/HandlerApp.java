/*
 * Posts each Runnable to the main thread's looper after the given delay in milliseconds, from any
 * thread.
 */
package com.brinotec.novocam.Util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class HandlerApp {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void doTask(Runnable task, long delayMs) {
        mHandler.postDelayed(task, delayMs);
    }
}
