/*
 * Wraps the ListView that must be its first child and turns scrolling near the end into load-more
 * requests. Every scroll event goes on to an optional outside listener. When the visible rows
 * reach the second-to-last item, the container either starts a load or, with auto-load off and
 * more pages left, asks the UI handler for a waiting prompt. A load marks loading, updates the UI
 * handler and calls the LoadMoreHandler. The caller ends each load with loadMoreFinish or
 * loadMoreError, both of which clear the loading flag.
 */
package ptr.lib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 包裹ListView(第一个子控件),滑到底部时加载更多
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView mListView;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreHandler mLoadMoreHandler;
    private LoadMoreUIHandler mLoadMoreUIHandler;

    private boolean mIsLoading = false;
    /**
     * With mHasMore false and mListEmpty true by default, no load starts until
     * setShowLoadingForFirstPage(true) or loadMoreFinish reports more pages.
     */
    private boolean mHasMore = false;
    private boolean mAutoLoadMore = true;
    private boolean mLoadError = false;
    private boolean mListEmpty = true;
    private boolean mShowLoadingForFirstPage = false;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a ListView, or this cast throws ClassCastException.
        // onFinishInflate runs only for a container inflated from a layout, so one built in code
        // leaves mListView null.
        mListView = (ListView) getChildAt(0);
        // This takes the list's only scroll-listener slot, so outside code must register through
        // this container's setOnScrollListener instead.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: with 20 items and rows 10 to 18 visible, 10 + 9 = 19 ≥ 19, so reaching
                // the second-to-last item already counts as the bottom. With an empty list 0 + 0 ≥
                // -1 also holds. This fires on every scroll event; mIsLoading keeps it from
                // starting a second load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    onReachBottom();
                }
            }
        });
    }

    /**
     * 使用默认的底部加载提示
     */
    public void useDefaultHeader() {
        // Adds the default view below the list and makes it the UI handler too. It needs
        // mListView, so it must run after inflation.
        LoadMoreDefaultFooterView footerView = new LoadMoreDefaultFooterView(getContext());
        setLoadMoreView(footerView);
        setLoadMoreUIHandler(footerView);
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    private void onReachBottom() {
        // After an error, bottom reaches do nothing until a successful loadMoreFinish clears
        // mLoadError.
        if (mLoadError) {
            return;
        }
        if (mAutoLoadMore) {
            tryToPerformLoadMore();
        } else if (mHasMore && mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToPerformLoadMore() {
        // Loads only when idle and either more pages remain, or the list is still empty and
        // first-page loading is on. Example: hasMore false, listEmpty true,
        // showLoadingForFirstPage true gives a load; with showLoadingForFirstPage false it
        // returns.
        if (mIsLoading || (!mHasMore && !(mListEmpty && mShowLoadingForFirstPage))) {
            return;
        }
        // Set before the callbacks, so a scroll event during onLoadMore cannot start a second
        // load.
        mIsLoading = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        mShowLoadingForFirstPage = showLoading;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    @Override
    public void setLoadMoreView(View loadMoreView) {
        // Uses mListView from onFinishInflate, so calling this before inflation finishes throws
        // NullPointerException.
        mListView.addFooterView(loadMoreView);
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        // Clears loading but blocks further automatic loads until a later loadMoreFinish.
        mIsLoading = false;
        mLoadError = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoadError = false;
        // Storing the result's emptiness decides whether the first-page rule in
        // tryToPerformLoadMore can start another load.
        mListEmpty = emptyResult;
        mIsLoading = false;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }
}
