/*
 * Returns the display width in pixels from current resources, which changes with orientation.
 */
package com.velreren.shifang.Utils;

import android.content.Context;

public class DensityUtils {

    //获取屏幕宽度
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
