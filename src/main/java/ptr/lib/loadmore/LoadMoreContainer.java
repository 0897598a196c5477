package ptr.lib.loadmore;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list wrapper that shows a footer and asks its LoadMoreHandler for the next page. Callers end
 * each load with loadMoreFinish or loadMoreError.
 */
public interface LoadMoreContainer {

    void setShowLoadingForFirstPage(boolean showLoading);

    void setAutoLoadMore(boolean autoLoadMore);

    /**
     * @param loadMoreView The footer view to add
     */
    void setLoadMoreView(View loadMoreView);

    /**
     * To set a handler to handle loading more
     */
    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * To set the view when loading more
     */
    void setLoadMoreUIHandler(LoadMoreUIHandler handler);

    /**
     * This method is used into AbsListView.
     *
     * Other views should call {@link LoadMoreContainer#loadMoreFinish} to inform view.
     */
    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void loadMoreError(int errorCode, String errorMessage);

    void loadMoreFinish(boolean reLoadEnable, boolean hasMore);
}
