/*
 * Writes debug log lines under one fixed tag shared across the app.
 */
package com.lorvotia.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    private static final String TAG = "lorvotia";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
