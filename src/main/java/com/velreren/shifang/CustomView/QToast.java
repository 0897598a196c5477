/*
 * Maps a millisecond duration onto Toast's two lengths: above 2000 gives LENGTH_LONG, and 2000 or
 * less gives LENGTH_SHORT.
 */
package com.velreren.shifang.CustomView;

import android.content.Context;
import android.widget.Toast;

/**
 * Des:提示(duration为毫秒)
 */
public class QToast {

    public static Toast makeText(Context context, String msg, int duration) {
        return Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
