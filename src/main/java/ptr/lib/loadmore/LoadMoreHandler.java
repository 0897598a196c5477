package ptr.lib.loadmore;

/**
 * Each load should end with a call to loadMoreFinish or loadMoreError on the container.
 */
public interface LoadMoreHandler {
    /**
     * The framework will call this method if the list view is scrolled to the end.
     */
    void onLoadMore(LoadMoreContainer container);
}
