/*
 * Shows the shipment details for one order, and it is opened with an "orderid" string in its
 * intent extras. onCreate registers the activity with InterFaceManager, builds the toolbar and
 * views, and sends one POST request for that order id. The response fills the header text views
 * and copies the status entries into wllist. The inner adapter reads wllist directly to draw a
 * vertical timeline, with the first entry highlighted. onDestroy unregisters the activity and
 * cancels any request still pending under HTTP_TAG_WULIU.
 */
package com.velreren.shifang.Activity.Order.Logistics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Wlsta;
import com.velreren.shifang.Bean.Wuliu;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 物流详情
 */
public class LogisticsActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    /**
     * The same string tags the POST in getWuliu and the cancel call in onDestroy, so the two must
     * stay identical.
     */
    private final String HTTP_TAG_WULIU = "HTTP_TAG_WULIU";

    private Toolbar tb_toolbar;

    private ImageView ab_back;
    private TextView ab_title;
    private TextView tv_logisticsname;
    private TextView tv_logisticsid;
    private TextView tv_logisticsstate;
    private TextView tv_city;
    private TextView tv_weight;
    private TextView tv_num;
    private TextView tv_money;

    private RecyclerView rv_list;

    private RecyclerViewAdapter mRvAdapter;
    /**
     * The adapter's only data source: filled only in the success branch of getWuliu, and read by
     * position in onBindViewHolder.
     */
    private List<Wlsta> wllist = new ArrayList<>();
    private QLoadDialog loadDialog;
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);

        // Paired with removeFromFinishList in onDestroy; GameOver here only calls finish().
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        // Cancels by tag, so a request still pending when the screen closes is dropped rather than
        // left to call back into destroyed views.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_WULIU);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                finish();
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    private void initView() {
        initCustomActionBar();

        tv_logisticsname = (TextView) findViewById(R.id.tv_logisticsname);
        tv_logisticsid = (TextView) findViewById(R.id.tv_logisticsid);
        tv_logisticsstate = (TextView) findViewById(R.id.tv_logisticsstate);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_money = (TextView) findViewById(R.id.tv_money);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        mRvAdapter = new RecyclerViewAdapter();
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mRvAdapter);

        loadDialog = new QLoadDialog(this);

        // Falls back to an empty id when the "orderid" extra is absent; the request is still sent
        // with that empty value.
        orderid = getIntent().getExtras().getString("orderid", "");
        getWuliu();
    }

    private void initCustomActionBar() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        ActionBar ab = getSupportActionBar();
        // Only the custom view is shown, so the toolbar's default title and home button are
        // replaced by view_actionbar, whose back image routes to onClick.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);

        ab_title.setText("物流详情");
    }

    /**
     * 获取物流信息
     */
    private void getWuliu() {

        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "orderwlbyid");
        params.put("id", orderid);

        loadDialog.showWithText("正在获取物流信息...");
        // The TypeToken tells NetWorkUtils to parse the body as HttpResult<Wuliu>, and the
        // listener receives it as a status code, a message and the parsed data.
        NetWorkUtils.Post(HTTP_TAG_WULIU, params, new TypeToken<HttpResult<Wuliu>>() {}, new NetResponseListener<Wuliu>() {
            @Override
            public void onResponse(int code, String msg, Wuliu data) {
                loadDialog.dismiss();
                // Code 1 is the only value treated as success; every other code shows msg as a
                // toast instead.
                if(code == 1) {
                    tv_logisticsid.setText("运单编号:"+data.getNumber());
                    // The status label comes from how many entries the server returned, not from
                    // their text: 1 entry reads 已下单, 2 reads 已提货, 3 reads 已进仓, and 0 or 4 and more
                    // fall back to 暂无更新.
                    if(data.getWlsta().size() == 1) {
                        tv_logisticsstate.setText("物流状态:已下单");
                    } else if(data.getWlsta().size() == 2) {
                        tv_logisticsstate.setText("物流状态:已提货");
                    } else if(data.getWlsta().size() == 3) {
                        tv_logisticsstate.setText("物流状态:已进仓");
                    } else {
                        tv_logisticsstate.setText("物流状态:暂无更新");
                    }

                    // Only a tid of exactly "1" picks the Shanghai route; any other string shows
                    // the Ningbo route.
                    if(data.getTid().equals("1")) {
                        tv_city.setText("义乌 → 上海");
                    } else {
                        tv_city.setText("义乌 → 宁波");
                    }
                    tv_weight.setText("体积:"+data.getVolume()+"m³  重量:"+data.getWeight()+"kg");
                    tv_num.setText("件数:"+data.getNum());
                    tv_money.setText("¥"+data.getRealmoney());


                    // Clearing first keeps a repeated response from doubling the timeline.
                    // notifyDataSetChanged is needed because the adapter holds no copy of its own.
                    wllist.clear();
                    wllist.addAll(data.getWlsta());
                    mRvAdapter.notifyDataSetChanged();
                } else {
                    QToast.makeText(LogisticsActivity.this, msg, 2000).show();
                    // Code 9 additionally triggers InterFaceManager.callFinish() after the toast.
                    if(code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }


    /**
     * Raw-typed adapter over the outer activity's wllist: each row is one status entry, drawn with
     * a line above, a point, and a line below.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(LogisticsActivity.this).inflate(R.layout.view_logistic_item, parent, false));
            return holder;
        }

        /**
         * Holders are recycled, so every bind first resets both lines, the gray point and the
         * "off" colours before the position rules apply. The time string is read as seconds and
         * multiplied to milliseconds, e.g. "60" becomes 60000.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyViewHolder)holder).tv_state.setText(wllist.get(position).getSta());
            ((MyViewHolder)holder).tv_date.setText(CommonUtils.TimeMillisToDate(Long.valueOf(wllist.get(position).getTime())*1000));
            ((MyViewHolder)holder).v_line1.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).v_line2.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).iv_point_gray.setVisibility(View.VISIBLE);
            ((MyViewHolder)holder).iv_point_green.setVisibility(View.INVISIBLE);
            ((MyViewHolder)holder).tv_state.setTextColor(getResources().getColor(R.color.logistics_off));
            ((MyViewHolder)holder).tv_date.setTextColor(getResources().getColor(R.color.logistics_off));
            // The first row is styled as the current state: there is no line above it, the green
            // point replaces the gray one, and its text uses the "on" colour.
            if(0 == position) {
                ((MyViewHolder)holder).v_line1.setVisibility(View.INVISIBLE);
                ((MyViewHolder)holder).iv_point_gray.setVisibility(View.INVISIBLE);
                ((MyViewHolder)holder).iv_point_green.setVisibility(View.VISIBLE);
                ((MyViewHolder)holder).tv_state.setTextColor(getResources().getColor(R.color.logistics_on));
                ((MyViewHolder)holder).tv_date.setTextColor(getResources().getColor(R.color.logistics_on));
            }
            // The last row drops the line below it. With a single entry, both checks apply and
            // that row shows neither line.
            if(wllist.size()-1 == position) {
                ((MyViewHolder)holder).v_line2.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return wllist.size();
        }

        /**
         * Caches the row's child views once per inflated item so binding does not search the
         * layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_state;
            private TextView tv_date;
            private View v_line1;
            private View v_line2;
            private ImageView iv_point_green;
            private ImageView iv_point_gray;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                v_line1 = itemView.findViewById(R.id.v_line1);
                v_line2 = itemView.findViewById(R.id.v_line2);
                iv_point_green = (ImageView) itemView.findViewById(R.id.iv_point_green);
                iv_point_gray = (ImageView) itemView.findViewById(R.id.iv_point_gray);
            }
        }
    }

}
