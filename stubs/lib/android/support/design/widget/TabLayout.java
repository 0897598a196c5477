/* Stand-in for the Android support library's (design) TabLayout: not served by any reachable registry.
   A horizontal row with one equal-width TextView tab per page title of a ViewPager's adapter; the selected tab
   shows the selected text colour and an indicator bar in the indicator colour along its bottom edge. */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the support library's TabLayout, which can scroll horizontally, this stub is a fixed
 * LinearLayout of equal-width tabs that never scroll.
 */
public class TabLayout extends LinearLayout {

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ColorStateList mTabTextColors;
    private int mSelected = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mIndicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            mIndicatorPaint.setColor(accent.data);
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mTabTextColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(mTabTextColors);
        }
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        mSelected = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setMinHeight(4 * padding);
            tab.setPadding(padding, 0, padding, 0);
            if (mTabTextColors != null) {
                tab.setTextColor(mTabTextColors);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(mSelected);
        if (tab != null) {
            // The stub's indicator jumps under the selected tab only once selection changes,
            // whereas the support library's indicator follows the page swipe and slides between
            // tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
