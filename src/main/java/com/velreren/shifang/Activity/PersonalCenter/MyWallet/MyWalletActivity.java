/*
 * Shows the wallet balance and avatar above a paged, pull-to-refresh list of bill entries. The
 * header is drawn only from SPManager by refreshView, on every resume and again after a refresh. A
 * pull refresh resets page to 1 and calls getBill; while a refresh runs, the response replaces the
 * list and then chains into getInfo, which saves the fresh user record, redraws the header and
 * ends the refresh. Scrolling to the end calls getBill for the next page and appends to the list.
 * Refresh and load-more each refuse to start while the other is loading, since both write page,
 * tempList and billList.
 */
package com.velreren.shifang.Activity.PersonalCenter.MyWallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Bill;
import com.velreren.shifang.Bean.User;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class MyWalletActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    private final String HTTP_TAG_GET_BILL = "HTTP_TAG_GET_BILL";
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;

    private CircleImageView civ_head;
    private TextView tv_money;

    private Button btn_rechare;
    private Button btn_cash;

    private QLoadDialog loadDialog;
    private QRefreshHeadLayout rf_refresh;
    private LoadMoreListViewContainer lm_loadmore;
    private ListView lv_list;

    /**
     * billList backs the adapter. tempList holds only the latest page, and its size decides
     * whether more pages are offered.
     */
    private List<Bill> billList = new ArrayList<>();
    private List<Bill> tempList = new ArrayList<>();

    private ListAdapter mRvAdapter;

    /**
     * page is the next page to request, starting at 1. Each refresh resets it to 1, and it
     * advances only when a page returns rows. DEFAULT_PAGE_NUMBE is the row count treated as a
     * full page.
     */
    private int page = 1;
    private final int DEFAULT_PAGE_NUMBE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);

        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the header from SPManager on every return, for example after RechareActivity,
        // without a network call.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_BILL);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the CashActivity launch, and result 1 is what CashActivity sets after a
        // successful withdrawal. The 150 ms delay matches the first auto refresh in initView.
        if (requestCode == 11 && resultCode == 1) {
            rf_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rf_refresh.autoRefresh(true);
                }
            }, 150);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.btn_rechare:
                Intent intent = new Intent(this, RechareActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_cash:
                Intent intent1 = new Intent(this, CashActivity.class);
                startActivityForResult(intent1, 11);
                break;
        }

    }

    @Override
    public void GameOver() {
        finish();
    }

    private void initView() {
        initCustomActionBar();

        civ_head = (CircleImageView) findViewById(R.id.civ_head);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn_rechare = (Button) findViewById(R.id.btn_rechare);
        btn_rechare.setOnClickListener(this);
        btn_cash = (Button) findViewById(R.id.btn_cash);
        btn_cash.setOnClickListener(this);
        lv_list = (ListView) findViewById(R.id.lv_list);
        rf_refresh = (QRefreshHeadLayout) findViewById(R.id.rf_refresh);
        lm_loadmore = (LoadMoreListViewContainer) findViewById(R.id.lm_loadmore);

        rf_refresh.setPtrHandler(new MyPrtHandler());
        lm_loadmore.setLoadMoreHandler(new MyLoadMoreHander());
        lm_loadmore.useDefaultHeader();
        lm_loadmore.setAutoLoadMore(true);
        mRvAdapter = new ListAdapter();
        lv_list.setAdapter(mRvAdapter);
        loadDialog = new QLoadDialog(this);

        // The first load is a programmatic pull refresh posted 150 ms after setup, so it runs the
        // full getBill then getInfo chain.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                rf_refresh.autoRefresh(true);
            }
        }, 150);
    }

    private void initCustomActionBar() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);

        ab_title.setText("我的钱包");
    }

    /**
     * Posts a request for the current page. Whether the response replaces or appends the list
     * depends on rf_refresh.isRefreshing when the response arrives, because a refresh clears
     * billList first. Trace: a refresh sets page to 1, ten rows arrive, the list becomes those ten
     * and page becomes 2; a later load-more asks for page 2 and appends.
     */
    private void getBill() {

        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "money");
        params.put("page", String.valueOf(page));
        NetWorkUtils.Post(HTTP_TAG_GET_BILL, params, new TypeToken<HttpResult<List<Bill>>>() {
        }, new NetResponseListener<List<Bill>>() {
            @Override
            public void onResponse(int code, String msg, List<Bill> data) {
                if (code == 1) {
                    tempList.clear();
                    tempList.addAll(data);
                    // An empty page neither advances page nor touches billList, even during a
                    // refresh.
                    if (tempList != null && tempList.size() > 0) {
                        if (rf_refresh.isRefreshing()) {
                            billList.clear();
                        }
                        page++;
                        billList.addAll(tempList);
                        mRvAdapter.notifyDataSetChanged();
                    }
                } else {
                    QToast.makeText(MyWalletActivity.this, msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
                // Only a refresh chains into getInfo, and getInfo is where the refresh ends. This
                // runs after success and after an error code alike, so the refresh header is not
                // left open on failure.
                if (rf_refresh.isRefreshing()) {
                    getInfo();
                }
                // A page of 7 rows is short of 10 and passes false as the second flag. A full page
                // of 10 passes true, which keeps the footer ready for another load.
                if (tempList.size() < DEFAULT_PAGE_NUMBE) {
                    lm_loadmore.loadMoreFinish(false, false);
                } else {
                    lm_loadmore.loadMoreFinish(false, true);
                }
            }
        });
    }

    private void getInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "info");
        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, new TypeToken<HttpResult<User>>() {
        }, new NetResponseListener<User>() {
            @Override
            public void onResponse(int code, String msg, User data) {
                if (code == 1) {
                    SPManager.saveUser(data);
                } else {
                    QToast.makeText(MyWalletActivity.this, msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
                // Runs whatever the response code, so the header shows the stored values even when
                // the info call fails. Any refresh that reached getBill ends at this
                // refreshComplete.
                refreshView();
                rf_refresh.refreshComplete();
            }
        });
    }

    private void refreshView() {
        tv_money.setText("￥" + SPManager.getMoney());
        Glide.with(this).load(SPManager.getHead()).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(civ_head);
    }


    /**
     * Reads billList directly, so notifyDataSetChanged must follow each change to that list.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return billList.size();
        }

        @Override
        public Bill getItem(int i) {
            return billList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever a refresh reorders the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Each row view is inflated once and reused afterwards through the ViewHolder
                // stored in its tag.
                view = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.view_bill, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Type 0 gets a plus sign and any other type a minus; the amount string itself is
            // shown unchanged.
            if (billList.get(i).getType() == 0) {
                viewHolder.tv_des.setText("+" + billList.get(i).getMoney());
            } else {
                viewHolder.tv_des.setText("-" + billList.get(i).getMoney());
            }
            viewHolder.tv_title.setText(billList.get(i).getDisc());
            // The bill time is parsed as seconds and multiplied into milliseconds before
            // formatting, so 1500 becomes 1500000.
            viewHolder.tv_date.setText(CommonUtils.TimeMillisToDate((Long.valueOf(billList.get(i).getTime())) * 1000));
            return view;
        }

        private class ViewHolder {
            TextView tv_title;
            TextView tv_des;
            TextView tv_date;

            public ViewHolder(View itemView) {
                this.tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                this.tv_des = (TextView) itemView.findViewById(R.id.tv_des);
                this.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }
    }

    private class MyLoadMoreHander implements LoadMoreHandler {
        @Override
        public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            // Skips loading while a refresh runs and reports the load as finished, so page and the
            // lists are never written by two responses at once.
            if (!rf_refresh.isRefreshing()) {
                getBill();
            } else {
                lm_loadmore.loadMoreFinish(true, true);
            }
        }
    }

    private class MyPrtHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Checks lv_list rather than the passed content view, so a pull only starts when the
            // list is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_list, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh begun during a load-more ends at once. Otherwise page is reset to 1, and
            // the footer state is reset after the request is sent.
            if (!lm_loadmore.ismIsLoading()) {
                page = 1;
                getBill();
                lm_loadmore.loadMoreFinish(false, true);
            } else {
                rf_refresh.refreshComplete();
            }
        }
    }
}
