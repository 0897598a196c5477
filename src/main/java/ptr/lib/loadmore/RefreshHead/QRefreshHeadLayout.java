/*
 * Pull-to-refresh frame that installs a CustomRefreshHeader from every constructor. initView sets
 * the header as the header view and also registers it as a UI handler, so it receives the frame's
 * refresh-state callbacks. getHeader returns that same instance so callers can configure it.
 */
package ptr.lib.loadmore.RefreshHead;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class QRefreshHeadLayout extends PtrFrameLayout {

    private CustomRefreshHeader mCustomRefreshHeader;

    public QRefreshHeadLayout(Context context) {
        super(context);
        initView();
    }

    public QRefreshHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QRefreshHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mCustomRefreshHeader = new CustomRefreshHeader(getContext());

        setHeaderView(mCustomRefreshHeader);
        addPtrUIHandler(mCustomRefreshHeader);
    }

    public CustomRefreshHeader getHeader() {
        return mCustomRefreshHeader;
    }
}
