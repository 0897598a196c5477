/* Stand-in for the Android support library's (recyclerview-v7) RecyclerView: not served by any reachable registry.
   A vertical ScrollView holding one item view per adapter position (created by the adapter, bound, and re-bound on
   notifyDataSetChanged), in one column for a LinearLayoutManager or in rows of equal columns for a GridLayoutManager. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which binds only the items on screen and recycles their holders, every
 * position here gets its own holder, bound on each populate and kept for reuse by position, so
 * holders grow to the largest item count seen and are cleared only by setAdapter or
 * setLayoutManager.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout mItems;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        dropItems();
        populate();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        dropItems();
        populate();
    }

    private void dropItems() {
        mItems.removeAllViews();
        mHolders.clear();
    }

    @SuppressWarnings("unchecked")
    void populate() {
        mItems.removeAllViews();
        for (ViewHolder holder : mHolders) {
            ViewGroup parent = (ViewGroup) holder.itemView.getParent();
            if (parent != null) {
                parent.removeView(holder.itemView);
            }
        }
        if (mAdapter == null || mLayout == null) {
            return;
        }
        int spanCount = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanCount() : 1;
        LinearLayout row = null;
        int count = mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            if (position == mHolders.size()) {
                // The view type is always 0 here, whereas the library passes
                // getItemViewType(position); this Adapter has no such method, so one adapter
                // cannot mix item layouts.
                mHolders.add(mAdapter.onCreateViewHolder(this, 0));
            }
            ViewHolder holder = mHolders.get(position);
            mAdapter.onBindViewHolder(holder, position);
            LinearLayout.LayoutParams params = itemParams(holder.itemView.getLayoutParams());
            if (spanCount == 1) {
                mItems.addView(holder.itemView, params);
            } else {
                if (position % spanCount == 0) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(spanCount);
                    mItems.addView(row, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                params.width = 0;
                params.weight = 1;
                row.addView(holder.itemView, params);
            }
        }
    }

    private static LinearLayout.LayoutParams itemParams(ViewGroup.LayoutParams lp) {
        if (lp == null) {
            return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (lp instanceof MarginLayoutParams) {
            return new LinearLayout.LayoutParams((MarginLayoutParams) lp);
        }
        return new LinearLayout.LayoutParams(lp);
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.populate();
            }
        }
    }
}
