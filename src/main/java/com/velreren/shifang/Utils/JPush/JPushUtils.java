/*
 * Thin static wrappers over JPushInterface for starting the SDK and reading this device's
 * registration ID.
 */
package com.velreren.shifang.Utils.JPush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Des:极光推送工具类
 */
public class JPushUtils {

    public static void init(Context context) {
        JPushInterface.init(context);
    }

    public static String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }
}
