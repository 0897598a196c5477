/*
 * A ViewPager that ignores all touch, so its page changes only through setCurrentItem calls.
 */
package com.velreren.shifang.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Des:不能滑动切换的ViewPager(由底部导航栏切换)
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches with the page's own children, so buttons and lists
        // inside a page still respond.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that reach the pager itself are not consumed, so they pass back up to the
        // parent.
        return false;
    }
}
