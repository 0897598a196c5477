/*
 * Static log wrappers that send every message to Android's log under one fixed tag. They log only
 * after setShow(true), because IS_SHOW starts false.
 */
package com.velreren.shifang.Utils;

import android.util.Log;

public class QLog {
    private static String TAG = "Log_for_App";
    private static boolean IS_SHOW = false;

    public static void setShow(boolean flag) {
        IS_SHOW = flag;
    }

    public static void Log_I(String log) {
        if (IS_SHOW) {
            Log.i(TAG, log);
        }
    }

    public static void Log_D(String log) {
        if (IS_SHOW) {
            Log.d(TAG, log);
        }
    }

    public static void Log_E(String log) {
        if (IS_SHOW) {
            Log.e(TAG, log);
        }
    }
}
