/*
 * Reads the app's label and versionCode from PackageManager.
 */
package com.velreren.shifang.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Des:应用信息
 */
public class DeviceInfo {

    //应用名称
    public static String getAppname(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    //应用版本号(versionCode)
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            QLog.Log_E("获取版本号失败:" + e.getMessage());
            // Failure returns 0, so a caller cannot tell a failed lookup from a real versionCode
            // of 0. The error is logged only.
            return 0;
        }
    }
}
