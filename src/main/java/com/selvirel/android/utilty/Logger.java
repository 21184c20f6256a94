/*
 * Sends verbose messages to Android's Log under the given tag.
 */
package com.selvirel.android.utilty;

import android.util.Log;

public class Logger {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
