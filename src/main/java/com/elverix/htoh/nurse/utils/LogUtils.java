/*
 * Thin wrappers that send messages to android.util.Log at error, debug, warn or info level, all
 * under the one tag held in TAG, so callers pass only the text.
 */
package com.elverix.htoh.nurse.utils;

import android.util.Log;

public class LogUtils{
    private static final String TAG = "Test";
    private static final int LOG_E=5;
    private static final int LOG_D=4;
    private static final int LOG_I=2;  
    private static final int LOG_W=3;
    private static final int LOG_LEVEL = 0;  
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
    public static void w(String msg) {
        Log.w(TAG, msg);
    }
    public static void i(String msg) {
        Log.i(TAG, msg);
    }

}
