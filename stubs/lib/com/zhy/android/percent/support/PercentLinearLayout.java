/* Stand-in for hongyangAndroid's percent-support-extends PercentLinearLayout: not served by any reachable registry.
   A plain LinearLayout; no layout of the app uses percent attributes. */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
