/* Stand-in for the Android support library's (recyclerview-v7) LinearLayoutManager: not served by any reachable registry.
   Tells the stand-in RecyclerView to show its items in one vertical column. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
