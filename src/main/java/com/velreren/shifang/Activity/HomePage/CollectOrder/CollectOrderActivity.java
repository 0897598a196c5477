/*
 * Shows how much shared capacity is left on one grouped-shipping route and sends the user on to
 * ordering, urgent ordering, login or the rules page. The route comes from the "type" extra, read
 * once in initView. It drives the title, the image, the request parameter, and which static
 * HomePageFragment field is read or written. Each onResume starts a pull-to-refresh whose handler
 * calls getVolume. The reply is stored in that static field, and refreshView redraws the progress
 * ring and label from it. The screen registers with InterFaceManager so a global finish call can
 * close it.
 */
package com.velreren.shifang.Activity.HomePage.CollectOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.HomePage.HomePageFragment;
import com.velreren.shifang.Activity.HomePage.RecordOrder.RecordOrderActivity;
import com.velreren.shifang.Activity.HomePage.UrgentOrder.UrgentOrderActivity;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.CustomView.CustomProgressView;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

public class CollectOrderActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    /**
     * Tag attached to the volume request so onDestroy can cancel it by name.
     */
    private final String HTTP_TAG_VOLUME = "HTTP_TAG_VOLUME";

    private PercentRelativeLayout pll_root;
    private Toolbar tb_toolbar;
    private TextView ab_title;
    private ImageView ab_back;
    private TextView ab_right;
    private QRefreshHeadLayout rf_refresh;
    private ImageView iv_pic;
    private CustomProgressView cpv_progress;
    private TextView tv_distance;
    private Button btn_collect;
    private TextView tv_immediate;
    private TextView tv_urgent;
    //type (1:上海   其他:宁波)
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectorder);
        InterFaceManager.addToFinishList(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so coming back from another screen
        // fetches the volume again; the start is posted to the view with a 150 ms delay rather
        // than run inside onResume.
        rf_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starting the refresh calls MyPrtHandler.onRefreshBegin, which issues getVolume.
                rf_refresh.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate and drops any volume request still pending under
        // HTTP_TAG_VOLUME.
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_VOLUME);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // When logged in, this and tv_immediate both open RecordOrderActivity with the current
            // route type; otherwise they open LoginActivity without extras.
            case R.id.btn_collect:
                Intent intent;
                if (SPManager.isLogin()){
                    //登录过 进入常规订单页面
                    intent = new Intent(CollectOrderActivity.this, RecordOrderActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("type", type);
                    intent.putExtras(bd);
                }else {
                    //无登陆 前去登陆
                    intent = new Intent(CollectOrderActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                break;
            // Same branching as btn_collect.
            case R.id.tv_immediate:
                //立即下单
                Intent intent2;
                if (SPManager.isLogin()){
                    //登录过 进入常规订单页面
                    intent2 = new Intent(CollectOrderActivity.this, RecordOrderActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("type", type);
                    intent2.putExtras(bd);
                }else {
                    //无登陆 前去登陆
                    intent2 = new Intent(CollectOrderActivity.this, LoginActivity.class);
                }
                startActivity(intent2);
                break;
            // Opens urgent ordering and finishes this screen, so going back from there does not
            // land here.
            case R.id.tv_urgent:
                //前往紧急下单
                Intent intent3 = new Intent(CollectOrderActivity.this, UrgentOrderActivity.class);
                startActivity(intent3);
                finish();
                break;
            case R.id.ab_back:
                finish();
                break;
            case R.id.ab_right:
                Intent intent1 = new Intent(CollectOrderActivity.this, InfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);//拼单规则4
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    private void initView(){
        tb_toolbar = (Toolbar)findViewById(R.id.tb_toolbar);
        // The toolbar must become the support action bar first, because initCustomActionBar calls
        // getSupportActionBar and uses the result directly.
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        cpv_progress = (CustomProgressView)findViewById(R.id.cpv_progress);
        tv_distance = (TextView) findViewById(R.id.tv_distance);

        btn_collect = (Button)findViewById(R.id.btn_collect);
        btn_collect.setOnClickListener(this);

        tv_immediate = (TextView)findViewById(R.id.tv_immediate);
        tv_immediate.setOnClickListener(this);

        tv_urgent = (TextView)findViewById(R.id.tv_urgent);
        tv_urgent.setOnClickListener(this);

        pll_root = (PercentRelativeLayout)findViewById(R.id.pll_root);
        rf_refresh = (QRefreshHeadLayout) findViewById(R.id.rf_refresh);

        // Both pull gestures and autoRefresh go through this handler.
        rf_refresh.setPtrHandler(new MyPrtHandler());

        // Requires the launching Intent to carry an extras Bundle, since getExtras returns null
        // otherwise; a Bundle without "type" yields 0, which takes the else branch.
        type = getIntent().getExtras().getInt("type");
        // ab_title is only assigned inside initCustomActionBar, so that call has to run before
        // this block.
        if(type==1){
            ab_title.setText("义乌 → 上海");
            iv_pic.setImageResource(R.drawable.collectorder_img1);
        }else {
            ab_title.setText("义乌 → 宁波");
        	iv_pic.setImageResource(R.drawable.collectorder_img);
        }

        // Draws from the volume already held in HomePageFragment, before any network reply
        // arrives.
        refreshView();
    }

    private void initCustomActionBar(){
        ActionBar ab = getSupportActionBar();
        // Only the custom view is shown, so the layout's own back button and title replace the
        // default title and home icon.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back=(ImageView)ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title =(TextView)ab.getCustomView().findViewById(R.id.ab_title);
        ab_right =(TextView)ab.getCustomView().findViewById(R.id.ab_right);
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setText("拼单规则");
        ab_right.setOnClickListener(this);
    }

    private class MyPrtHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pull-down is allowed only when pll_root itself cannot scroll further up, rather than
            // the content view passed in.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, pll_root, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            getVolume();
        }
    }

    private  void refreshView(){
        //总量10 m³
        if(type==1){
            // Capacity is fixed at 10 m³, so the percent equals volume × 10; e.g. 2.5 remaining
            // gives 25, and 10 gives 100.
            cpv_progress.setPercent((HomePageFragment.volume_sh/10.00f)*100);
            tv_distance.setText("此单剩余"+ HomePageFragment.volume_sh+"m³");
        }else {
        	cpv_progress.setPercent((HomePageFragment.volume_nb/10.00f)*100);
            tv_distance.setText("此单剩余"+ HomePageFragment.volume_nb+"m³");
        }
    }

    private void getVolume(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "pdvolume");
        // Sends the route type as tid, e.g. type 1 becomes "1".
        params.put("tid", type+"");
        NetWorkUtils.Post(HTTP_TAG_VOLUME, params, new TypeToken<HttpResult<String>>() { },
                new NetResponseListener<String>() {

                    @Override
                    public void onResponse(int code, String msg, String volume) {
                        // Only code 1 updates the stored volume; any other code keeps the previous
                        // value.
                        if(code == 1){
                            //设置剩余体积
                            if(type==1){
                                HomePageFragment.volume_sh = Float.valueOf(volume);
                            }else {
								HomePageFragment.volume_nb = Float.valueOf(volume);
                            }
                            
                            }
                        // Runs for every reply, success or not, so the refresh header always
                        // closes and the view shows the last stored volume.
                        rf_refresh.refreshComplete();
                        refreshView();
                    }
                });
    }

}
