/*
 * Lists the user's completed orders (requested with sta=1) with pull-to-refresh and automatic
 * load-more paging. Both paths call getOrders, which shares page, orderList and tempList. A
 * refresh resets page to 1 and replaces the list, while load-more appends, and each path refuses
 * to start while the other is running. Each row shows order details, lets an unrated order be
 * rated after a confirm dialog through setSocre, and opens the detail screen. A server code of 9
 * from either request calls InterFaceManager.callFinish(). Pending requests are cancelled by tag
 * in onDestroy.
 */
package com.velreren.shifang.Activity.Order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Order.OrderDetail.OrderDetialActivity;
import com.velreren.shifang.Bean.Order;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ptr.lib.loadmore.LoadMoreContainer;
import ptr.lib.loadmore.LoadMoreHandler;
import ptr.lib.loadmore.LoadMoreListViewContainer;
import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

public class OrderOffFragment extends Fragment {

    private QRefreshHeadLayout rf_refresh;

    private LoadMoreListViewContainer lm_loadmore;

    private QLoadDialog loadDialog;
    private ListView rv_list;
    private ListAdapter mAdapter;

    /**
     * Request tags; onDestroy cancels pending requests by these tags.
     */
    private final String HTTP_TAG_GET_ORDER_OFF = "HTTP_TAG_GET_ORDER_OFF";
    private final String HTTP_TAG_SET_SORCE = "HTTP_TAG_SET_SORCE";

    /**
     * orderList backs the adapter. tempList holds only the most recent page, and its size decides
     * whether more pages remain.
     */
    private List<Order> orderList = new ArrayList<>();
    private List<Order> tempList = new ArrayList<>();

    /**
     * The page to request next. It starts at 1, is reset to 1 by a refresh, and is advanced only
     * when a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Page-size threshold: a page with fewer than 10 rows is treated as the last one.
     */
    private final int DEFAULT_PAGE_NUMBE = 10;

    public OrderOffFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle; the fragment reads no parameters.
     */
    public static OrderOffFragment newInstance() {
        OrderOffFragment fragment = new OrderOffFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ORDER_OFF);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_SET_SORCE);
    }

    private void initView(View view) {
        rv_list = view.findViewById(R.id.rv_list);
        rf_refresh = view.findViewById(R.id.rf_refresh);
        lm_loadmore = view.findViewById(R.id.lm_loadmore);

        // Pull-to-refresh and load-more handlers, defined below, both end up in getOrders.
        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());

        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);

        mAdapter = new ListAdapter();
        rv_list.setAdapter(mAdapter);

        // Shown while a rating request is in flight and dismissed in its callback.
        loadDialog = new QLoadDialog(getActivity());

        //页面启动后自动刷新
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);

    }

    /**
     * Posts c=user, a=order, sta=1 and the current page, and decodes the reply as a list of Order.
     * On code 1 the reply is merged into orderList; any other code shows msg. Either way it then
     * closes the refresh and sets the load-more footer.
     */
    private void getOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "order");
        params.put("sta", "1");
        params.put("page", String.valueOf(page));
        NetWorkUtils.Post(HTTP_TAG_GET_ORDER_OFF, params, new TypeToken<HttpResult<List<Order>>>() {
                }, new NetResponseListener<List<Order>>() {
                    @Override
                    public void onResponse(int code, String msg, List<Order> data) {
                        if (code == 1) {
                            tempList.clear();
                            tempList.addAll(data);
                            // The refreshing state is still set when this callback runs, because
                            // refreshComplete is called further down, so a refresh replaces the
                            // list and a load-more appends to it.
                            if (rf_refresh.isRefreshing()) {
                                orderList.clear();
                            }
                            if (tempList != null && tempList.size() > 0) {
                                // page moves on only for a non-empty reply, so an empty reply asks
                                // for the same page next time.
                                page++;

                                orderList.addAll(tempList);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            QToast.makeText(getActivity(), msg, 2000).show();
                            // Code 9 shows msg and then calls InterFaceManager.callFinish().
                            if (code == 9) {
                                InterFaceManager.callFinish();
                            }
                        }
                        if (rf_refresh.isRefreshing()) {
                            rf_refresh.refreshComplete();
                        }
                        // tempList is cleared only on code 1, so after a failed reply this check
                        // uses the last successful page. Example: a 7-row page gives
                        // loadMoreFinish(false, false), and a 10-row page gives
                        // loadMoreFinish(false, true).
                        if (tempList.size() < DEFAULT_PAGE_NUMBE) {
                            lm_loadmore.loadMoreFinish(false, false);
                        } else {
                            lm_loadmore.loadMoreFinish(false, true);
                        }
                    }
                }
        );
    }

    /**
     * Sends the order id and the score cut to an int, e.g. 4.0 becomes "4". On success the same
     * int is written into the Order held at index, and the list is redrawn so the row shows as
     * rated.
     */
    private void setSocre(String orderId, final float socre, final int index) {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "ordergrade");
        params.put("id", orderId);
        params.put("score", "" + (int) socre);
        // The Order is captured before the request, so the callback updates this object rather
        // than reading the list again by index.
        final Order order = orderList.get(index);
        loadDialog.show();
        NetWorkUtils.Post(HTTP_TAG_SET_SORCE, params, new TypeToken<HttpResult<String>>() {
                }, new NetResponseListener<String>() {
                    @Override
                    public void onResponse(int code, String msg, String data) {
                        // The dialog is dismissed on every reply code, before the code is checked.
                        loadDialog.dismiss();
                        if (code == 1) {
                            QToast.makeText(getActivity(), "评分成功", 2000).show();
                            order.setScore("" + (int) socre);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            QToast.makeText(getActivity(), msg, 2000).show();
                            if (code == 9) {
                                InterFaceManager.callFinish();
                            }
                        }
                    }
                }
        );
    }

    //加载更多的handler
    private class MyLoadMoreHander implements LoadMoreHandler {

        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {

            // While a refresh runs, load-more ends at once without a request, so only one path
            // changes page and orderList at a time.
            if (rf_refresh.isRefreshing()) {
                lm_loadmore.loadMoreFinish(true, true);
            } else {
                getOrders();
            }
        }
    }

    //刷新
    private class MyPrtHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pull-down is checked against rv_list rather than the content argument.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_list, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Refresh starts only if no load-more is in progress; otherwise the refresh is ended
            // at once.
            if (!lm_loadmore.ismIsLoading()) {
                page = 1;
                getOrders();
                // The footer gets the same flags as after a full page, so load-more can trigger
                // again once the new first page is shown.
                lm_loadmore.loadMoreFinish(false, true);
            } else {
                rf_refresh.refreshComplete();
            }
        }
    }


    /**
     * Reads orderList directly, so notifyDataSetChanged after any change to that list is enough to
     * redraw.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Order getItem(int i) {
            return orderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Row views are recycled through the ViewHolder stored as the tag, so every bind below
            // has to reset each field it uses.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_order_off, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_orderid.setText("订单号:" + orderList.get(i).getNumber());
            // The stored time is seconds, and multiplying by 1000 gives milliseconds, e.g.
            // "1500000000" becomes 1500000000000.
            viewHolder.tv_date.setText(CommonUtils.TimeMillisToDate(Long.valueOf(orderList.get(i).getTime()) * 1000));

            // tid 1 selects the Shanghai route text and img_car2; any other tid shows the Ningbo
            // route and img_car.
            if (orderList.get(i).getTid() == 1) {
                viewHolder.tv_city.setText("义乌 → 上海");
                viewHolder.temp_v1.setImageResource(R.drawable.img_car2);
            } else {
                viewHolder.tv_city.setText("义乌 → 宁波");
                viewHolder.temp_v1.setImageResource(R.drawable.img_car);
            }

            viewHolder.tv_weight.setText("体积：" + orderList.get(i).getVolume() + "m³  重量：" + orderList.get(i).getWeight() + "kg");
            viewHolder.tv_num.setText("件数：" + orderList.get(i).getNum());

            // An empty score means unrated. The bar is made editable, cleared to 0 and given a
            // listener, because a recycled row may still carry a rated order's state.
            if (CommonUtils.isEmpty(orderList.get(i).getScore())) {
                viewHolder.tv_star_state.setText("未评分");
                viewHolder.rb_star.setIsIndicator(false);
                viewHolder.rb_star.setRating(0);
                viewHolder.rb_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // The rating is cut to an int, and 0 is ignored. That also covers the
                        // setRating(0) below, which fires this listener again with 0 and so does
                        // not open a second dialog.
                        final int sorce = (int) v;
                        if (sorce > 0) {
                            new QAlertDialog(getActivity(), "提示", "你确定对订单" + orderList.get(i).getNumber() + "评分" + sorce + "星吗?(最高5星)", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                                @Override
                                public void clickOk() {
                                    setSocre(orderList.get(i).getId(), sorce, i);
                                }
                            });
                            // The bar goes back to 0 straight away; stars stay only after the
                            // server accepts the score and the row is redrawn from the order's
                            // score.
                            ratingBar.setRating(0);

                        }
                    }
                });
            } else {
                viewHolder.tv_star_state.setText("已评分");
                // The listener is removed before setRating so setting a rated row's stars in code
                // does not open the confirm dialog.
                viewHolder.rb_star.setOnRatingBarChangeListener(null);
                viewHolder.rb_star.setIsIndicator(true);
                try {
                    // A score that does not parse as a number is shown as 1 star.
                    viewHolder.rb_star.setRating(Float.valueOf(orderList.get(i).getScore()));
                } catch (Exception e) {
                    viewHolder.rb_star.setRating(1);
                }
            }

            // The click listener is rebuilt on each bind so it uses this row's current position.
            // It passes the order id and type 0 to the detail screen.
            viewHolder.btn_see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OrderDetialActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", orderList.get(i).getId());
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row view is first
         * inflated.
         */
        private class ViewHolder {
            TextView tv_orderid;
            TextView tv_date;
            TextView tv_city;
            TextView tv_weight;
            TextView tv_num;
            RatingBar rb_star;
            TextView tv_star_state;
            Button btn_see;
            ImageView temp_v1;

            public ViewHolder(View itemView) {
                tv_orderid = itemView.findViewById(R.id.tv_orderid);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_city = itemView.findViewById(R.id.tv_city);
                tv_weight = itemView.findViewById(R.id.tv_weight);
                tv_num = itemView.findViewById(R.id.tv_num);
                rb_star = itemView.findViewById(R.id.rb_star);
                tv_star_state = itemView.findViewById(R.id.tv_star_state);
                btn_see = itemView.findViewById(R.id.btn_see);

                temp_v1 = itemView.findViewById(R.id.temp_v1);
            }
        }
    }
}
