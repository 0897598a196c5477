/* Stand-in for hongyangAndroid's percent-support-extends PercentRelativeLayout: not served by any reachable registry.
   A plain RelativeLayout; no layout of the app uses percent attributes. */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, inflation never creates these.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
