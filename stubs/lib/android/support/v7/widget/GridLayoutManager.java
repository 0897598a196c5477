/* Stand-in for the Android support library's (recyclerview-v7) GridLayoutManager: not served by any reachable registry.
   Tells the stand-in RecyclerView to show its items in rows of spanCount equal columns. */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
