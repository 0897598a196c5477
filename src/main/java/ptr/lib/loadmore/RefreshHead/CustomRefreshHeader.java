/*
 * A text header for PtrFrameLayout. As the frame calls its PtrUIHandler methods, it shows a pull
 * prompt, a release prompt once pulled past the refresh offset, a refreshing text and a done text.
 */
package ptr.lib.loadmore.RefreshHead;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部,显示下拉/释放/刷新中的状态
 */
public class CustomRefreshHeader extends TextView implements PtrUIHandler {

    public CustomRefreshHeader(Context context) {
        super(context);
        // 15dp in pixels; for example 45px at density 3.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Only while the finger is down in the prepare state does the text follow the
            // position; after release, the begin or reset callbacks set it. Example: with an
            // offset to refresh of 100px, a position of 80px gives the pull text, and 100px or
            // more gives the release text.
            setText(ptrIndicator.getCurrentPosY() < frame.getOffsetToRefresh() ? "下拉刷新" : "释放刷新");
        }
    }
}
