/*
 * Thin wrappers over android.util.Log that join any number of message parts into one string. Only
 * verbose logging depends on UserVoice's develop mode; the other levels always log.
 */
package com.uservoice.uservoicesdk.util;

import android.util.Log;

import com.uservoice.uservoicesdk.UserVoice;

/**
 * a simple log util class supposed for debug
 */
public class LogUtils {

    public static void v(String tag, Object... msgs) {
        if (UserVoice.isDevelopModeEnabled()) {
            Log.v(tag, composeMessages(msgs));
        }
    }

    public static void d(String tag, Object... msgs) {
        Log.d(tag, composeMessages(msgs));
    }

    public static void i(String tag,Object... msgs) {
        Log.i(tag, composeMessages(msgs));
    }
    
    public static void w(String tag,Object... msgs) {
        Log.w(tag, composeMessages(msgs));
    }
    
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
    
    /**
     * Each part is appended with a trailing space and null prints as "null", so w(TAG, "a", 1)
     * logs "a 1 ".
     */
    private static String composeMessages(Object... msgs) {
        StringBuilder msgBuilder = new StringBuilder();
        for (Object msg: msgs) {
            msgBuilder.append(msg);
            msgBuilder.append(" ");
        }
        return msgBuilder.toString();
    }
    
}
