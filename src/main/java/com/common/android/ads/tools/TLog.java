/*
 * Forwards debug messages to Android's Log.d, passing the caller's tag unchanged.
 */
package com.common.android.ads.tools;

import android.util.Log;

public class TLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
