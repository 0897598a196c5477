/*
 * Shows a paged, pull-to-refresh list of orders requested with sta "0", and lets the user cancel
 * an order, open its logistics, or open its details. A pull-to-refresh resets page to 1 and calls
 * getOrders. Reaching the list end calls getOrders again through the load-more handler. Each
 * handler declines to start while the other is busy. getOrders stores the returned page in
 * tempList and appends it to orderList, which the adapter renders. Returning from the detail
 * screen with result 1 triggers a new refresh. Network calls carry tags so that onDestroy can
 * cancel them.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Order.Logistics.LogisticsActivity;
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

public class OrderOnFragment extends Fragment {

    private ListView                rv_list;
    private QRefreshHeadLayout      rf_refresh;
    private LoadMoreListViewContainer lm_loadmore;

    private ListAdapter             mAdapter;
    private QLoadDialog             loadDialog;

    /**
     * These tags are passed to every Post call and reused in onDestroy to cancel whatever is still
     * pending.
     */
    private final String HTTP_TAG_GET_ORDER_ON      = "HTTP_TAG_GET_ORDER_ON";
    private final String HTTP_TAG_GET_ORDER_DELETE  = "HTTP_TAG_GET_ORDER_DELETE";

    /**
     * Rows shown by the adapter; cleared when a response arrives during a refresh, and extended by
     * each non-empty page.
     */
    private List<Order>     orderList = new ArrayList<>();
    /**
     * Holds only the most recently received page; its size decides whether more pages remain, and
     * it keeps its old contents when a request fails.
     */
    private List<Order>     tempList = new ArrayList<>();
    /**
     * Next page number to request: reset to 1 by a refresh, and incremented only when a page comes
     * back with at least one row.
     */
    private int             page = 1;
    /**
     * Expected page size; a successful page with fewer rows than this is treated as the last one.
     */
    private final int DEFAULT_PAGE_NUMBE = 10;


    public OrderOnFragment() {

    }

    public static OrderOnFragment newInstance() {
        OrderOnFragment fragment = new OrderOnFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches the startActivityForResult call in the pay button's listener;
        // result code 1 from that screen reloads the whole list through onRefreshBegin.
        if (requestCode == 11 && resultCode == 1){
            rf_refresh.autoRefresh(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ORDER_DELETE);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ORDER_ON);
    }

    private void initView(View view){
        rv_list         = (ListView) view.findViewById(R.id.rv_list);
        rf_refresh      = (QRefreshHeadLayout) view.findViewById(R.id.rf_refresh);
        lm_loadmore     = (LoadMoreListViewContainer) view.findViewById(R.id.lm_loadmore);

        // The refresh and load-more handlers share page, orderList and tempList, so they check
        // each other's state before requesting.
        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());
        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);
        mAdapter = new ListAdapter();
        rv_list.setAdapter(mAdapter);

        loadDialog = new QLoadDialog(getActivity());

        // The first load goes through autoRefresh rather than a direct getOrders call, so it
        // follows the refresh path: page reset to 1, list cleared on response.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);

    }

    /**
     * Posts c=user, a=order, sta=0 and the current page; the response handler serves both refresh
     * and load-more.
     */
    private void getOrders(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c",     "user");
        params.put("a",     "order");
        params.put("sta",   "0");
        params.put("page",  String.valueOf(page));

        NetWorkUtils.Post(HTTP_TAG_GET_ORDER_ON, params, new TypeToken<HttpResult<List<Order>>>(){}, new NetResponseListener<List<Order>>() {
            @Override
            public void onResponse(int code, String msg, List<Order> data) {
                if (code == 1) {
                    tempList.clear();
                    tempList.addAll(data);
                    // This decides between replace and append: during a refresh the old rows are
                    // dropped before the new page is added, while a load-more appends.
                    if (rf_refresh.isRefreshing()) {
                        orderList.clear();
                    }
                    if (tempList != null && tempList.size() > 0) {
                        // If an empty page arrives, page stays the same, so the next load-more
                        // asks for the same page again.
                        page ++;
                        orderList.addAll(tempList);
                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    QToast.makeText(getActivity(), msg, 2000).show();
                    // Code 9 also calls InterFaceManager.callFinish; any other non-1 code only
                    // shows the server message.
                    if (code == 9){
                        InterFaceManager.callFinish();
                    }
                }
                if (rf_refresh.isRefreshing()) {
                    rf_refresh.refreshComplete();
                }

//                没有更多的话
                if (tempList.size() < DEFAULT_PAGE_NUMBE){
                    // With the page size of 10, a page of 10 rows keeps load-more enabled, while a
                    // page of 4 disables it. After a failed request, tempList still holds the
                    // previous page, so that earlier decision is repeated.
                    lm_loadmore.loadMoreFinish(false, false);
                }else{
                    lm_loadmore.loadMoreFinish(false, true);
                }
            }
        });
    }
    /**
     * 加载更多
     */
    private class MyLoadMoreHander implements LoadMoreHandler {
        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            // While a refresh is running, this load-more attempt is closed at once without a
            // request, so both never fetch at the same time.
            if (!rf_refresh.isRefreshing()) {
                getOrders();
            } else {
                lm_loadmore.loadMoreFinish(true, true);
            }
        }
    }

    /**
     * 下拉刷新
     */
    private class MyPrtHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull only starts a refresh when the list itself is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_list, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh that starts while load-more is in flight is closed immediately, leaving
            // the running load-more to finish.
            if (!lm_loadmore.ismIsLoading()) {
                page = 1;
                getOrders();
                // Re-enables load-more after the reset, since an earlier short page may have
                // turned it off.
                lm_loadmore.loadMoreFinish(false, true);
            } else {
                rf_refresh.refreshComplete();
            }
        }
    }

    /**
     * Binds rows straight from orderList; the item id is simply the position.
     */
    private class ListAdapter extends BaseAdapter{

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
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs once per
            // inflated row.
            if (view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_order_on, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_orderid.setText("订单编号:"+orderList.get(i).getNumber());
            // getTime holds seconds as a string; it is parsed and multiplied by 1000 for
            // milliseconds, e.g. "1500000000" becomes 1500000000000.
            viewHolder.tv_date.setText(CommonUtils.TimeMillisToDate(Long.valueOf(orderList.get(i).getTime()) * 1000));
            // Only tid 1 picks the first route text and car image; every other value shows the
            // second route.
            if (orderList.get(i).getTid() == 1){
                viewHolder.tv_city.setText("义乌 → 上海");
                viewHolder.temp_v1.setImageResource(R.drawable.img_car2);
            }else{
                viewHolder.tv_city.setText("义乌 → 宁波");
                viewHolder.temp_v1.setImageResource(R.drawable.img_car);
            }
            viewHolder.tv_weight.setText("体积："+orderList.get(i).getVolume() + "m³" + "  重量：" + orderList.get(i).getWeight()+"kg");
            viewHolder.tv_num.setText("件数："+orderList.get(i).getNum());

            // Labels come from ifpay and paytype. When ifpay is "0" and paytype is not "3", the
            // row offers cancel and pay. In every other case it offers logistics and details.
            // Whatever its label, btn_pay always opens the detail screen.
            if (orderList.get(i).getIfpay().equals("0")){
                if (orderList.get(i).getPaytype().equals("3")){
                    viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                    viewHolder.btn_cancel.setText("查看物流");
                    viewHolder.btn_pay.setText("查看详情");
                }else {
                    viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                    viewHolder.btn_cancel.setText("取消订单");
                    viewHolder.btn_pay.setText("付款");
                }
            }else{
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.btn_cancel.setText("查看物流");
                viewHolder.btn_pay.setText("查看详情");
            }

            // Listeners are set again on every bind and capture position i, so a click acts on
            // whatever order sits at that position at click time.
            viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If ifpay is "1" or paytype is "3", LogisticsActivity opens with the order
                    // id. Otherwise a confirmation dialog is shown, and deleteOrder runs only on
                    // OK.
                    if (orderList.get(i).getIfpay().equals("1")){
                        Intent intent = new Intent(getActivity(), LogisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderList.get(i).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if (orderList.get(i).getPaytype().equals("3")){
                        Intent intent = new Intent(getActivity(), LogisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderList.get(i).getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        new QAlertDialog(getActivity(), "提示", "你确定取消订单" + orderList.get(i).getNumber() + "吗?", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                deleteOrder(i);
                            }
                        }).show();
                    }
                }
            });

            viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes id, position and type 1, and uses request code 11 so that
                    // onActivityResult can reload the list afterwards.
                    Intent intent = new Intent(getActivity(), OrderDetialActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", orderList.get(i).getId());
                    bundle.putInt("index", i);
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 11);
                }
            });
            return view;
        }

        private class ViewHolder{
            TextView tv_orderid,
                    tv_date,
                    tv_city,
                    tv_weight,
                    tv_num;
            Button btn_pay,
                    btn_cancel;
            ImageView temp_v1;

            public ViewHolder(View itemView){
                tv_orderid  = (TextView) itemView.findViewById(R.id.tv_orderid);
                tv_date     = (TextView) itemView.findViewById(R.id.tv_date);
                tv_city     = (TextView) itemView.findViewById(R.id.tv_city);
                tv_weight   = (TextView) itemView.findViewById(R.id.tv_weight);
                tv_num      = (TextView) itemView.findViewById(R.id.tv_num);
                btn_pay     = (Button) itemView.findViewById(R.id.btn_pay);
                btn_cancel  = (Button) itemView.findViewById(R.id.btn_cancel);
                temp_v1     = (ImageView) itemView.findViewById(R.id.temp_v1);
            }
        }
    }

    /**
     * Sends c=user, a=orderdelete and the order's id, showing the loading dialog until the
     * response arrives.
     */
    private void deleteOrder(final int index){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "orderdelete");
        params.put("id", orderList.get(index).getId());
        // The Order object is captured now, so a successful response removes that exact object
        // even if the list has changed since.
        final Order order = orderList.get(index);

        loadDialog.showWithText("正在取消订单...");
        NetWorkUtils.Post(HTTP_TAG_GET_ORDER_DELETE, params, new TypeToken<HttpResult<String>>(){}, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                loadDialog.dismiss();
                if (code == 1){
                    QToast.makeText(getActivity(), "取消订单成功", 2000).show();
                    // The row is removed locally without refetching; page is left unchanged.
                    orderList.remove(order);
                    mAdapter.notifyDataSetChanged();
                }else{
                    QToast.makeText(getActivity(), msg, 2000).show();
                    if (code == 9){
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

}
