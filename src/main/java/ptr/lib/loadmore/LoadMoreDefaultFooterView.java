/*
 * A text footer that follows LoadMoreContainer states. Hidden at first, it shows a pull-up prompt,
 * a loading text or the error message. After a load it hides while more remain, or otherwise shows
 * an empty or no-more notice.
 */
package ptr.lib.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认的加载更多提示
 */
public class LoadMoreDefaultFooterView extends TextView implements LoadMoreUIHandler {

    public LoadMoreDefaultFooterView(Context context) {
        super(context);
        // 12dp in pixels; at density 3 this is 36px of padding on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        setText("上拉加载更多");
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        setText("加载中...");
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        setText(errorMessage);
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (hasMore) {
            // Hidden while more pages remain. The next onLoading or onWaitToLoadMore makes it
            // visible again.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // empty comes straight from the caller's loadMoreFinish argument.
            setText(empty ? "暂无数据" : "没有更多了");
        }
    }
}
