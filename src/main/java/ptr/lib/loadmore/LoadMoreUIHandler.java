package ptr.lib.loadmore;

/**
 * Footer callbacks for each page: wait, then loading, then either error or finish.
 */
public interface LoadMoreUIHandler {
    /**
     * Called when the list view will choose to load more data.
     */
    void onWaitToLoadMore(LoadMoreContainer container);

    /**
     * Called after called method named {@link LoadMoreHandler#onLoadMore}
     * it handler does more with the UI
     */
    void onLoading(LoadMoreContainer container);

    /**
     * Call to inform the UI that we got error when {@link LoadMoreHandler#onLoadMore} is called.
     */
    void onLoadError(LoadMoreContainer container,int errorCode,String errorMessage);

    /**
     * @param empty If list is empty
     */
    void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);
}
