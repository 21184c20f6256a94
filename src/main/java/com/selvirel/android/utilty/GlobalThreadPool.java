/*
 * Posts runnables to the main thread after a delay in milliseconds, using one Handler on the main
 * looper, so code on any thread can reach views.
 */
package com.selvirel.android.utilty;

import android.os.Handler;
import android.os.Looper;

public class GlobalThreadPool {

    private static final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static void invokeOnUiThread(Runnable runnable, long delayMs) {
        mUiHandler.postDelayed(runnable, delayMs);
    }
}
