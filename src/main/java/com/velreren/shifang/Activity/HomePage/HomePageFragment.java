/*
 * Home screen showing a banner, today's date, a countdown and two pending-order counts, with tiles
 * that open other screens. On view creation it registers for push updates, wires the clicks and
 * fetches system settings, then starts a pull-to-refresh after 150 ms. That refresh chains
 * requests: banner, then count type 1, then count type 2, then it updates both counts and ends the
 * refresh. mHandler redraws the date and countdown every minute and runs a one-time first-launch
 * report after 15 s. The counts live in static fields, so onResume can show them again after the
 * view is rebuilt.
 */
package com.velreren.shifang.Activity.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.HomePage.CollectOrder.CollectOrderActivity;
import com.velreren.shifang.Activity.HomePage.Message.MessageActivity;
import com.velreren.shifang.Activity.HomePage.UrgentOrder.UrgentOrderActivity;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.InfoActivity;
import com.velreren.shifang.Bean.BannerImage;
import com.velreren.shifang.CustomView.Banner.ImageBanner;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.InterFace.PushMessageListener;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.JPush.JPushUtils;
import com.velreren.shifang.Utils.QLog;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

public class HomePageFragment extends Fragment implements View.OnClickListener,PushMessageListener {

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both counts are static, so every instance shares them and they outlive the view. Being
     * floats, a value parsed from "12" is shown as "12.0".
     */
    public static float volume_sh=0;//商户总待接单量
    public static float volume_nb=0;//本部总待接单量

    private final String HTTP_TAG_SYSTEM="HTTP_TAG_SYSTEM";
    private final String HTTP_TAG_BANNER="HTTP_TAG_BANNER";//轮播图
    private final String HTTP_TAG_VOLUME="HTTP_TAG_VOLUME";//总代接单量

    private ScrollView sl_rootview;//根视图
    private ImageBanner vp_adv;//广告
    private ImageView iv_message;//消息
    private TextView tv_date;//今日日期
    private TextView tv_countdown;//拼单倒计时
    private PercentRelativeLayout temp_v3;//商户待接单量布局（点击跳转）
    private Button btn_detail_sh;//详情（商户）
    private TextView tv_num_sh;//商户待接单量
    private PercentRelativeLayout temp_v4;//本部待接单量布局（点击跳转）
    private Button btn_detail_nb;//详情（本部）
    private TextView tv_num_nb;//本部待接单量
    private ImageView iv_urgentorder;//闪电急单
    private ImageView iv_promise;//服务承诺
    private QRefreshHeadLayout rf_refresh;//刷新布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        // Registration means isHavePush can later switch the message icon while this view exists.
        InterFaceManager.addToPushListener(this);//注册推送
        initView(view);
        return view;
    }

    /**
     * what 1 redraws the date and countdown and reschedules itself. what 2 runs the first-launch
     * check once.
     */
    Handler mHandler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://设置日期 and 倒计时计算
                    tv_date.setText(CommonUtils.TimeMillisToDate2(System.currentTimeMillis()));
                    Time time = new Time();
                    time.setToNow();
                    // This counts down to 23:00. At 20:15 it gives 2 and 45, shown as "02:45".
                    // After 23:00 the hour goes negative and is forced to 23, so 23:30 shows
                    // "23:30". When the minute is 0 the 60 is capped to 59, so 20:00 shows
                    // "02:59".
                    int sec_hour = 22 - time.hour;
                    int sec_min = 60 - time.minute;
                    if (sec_hour < 0) {
                        sec_hour = 23;
                    }
                    if (sec_min == 60) {
                        sec_min = 59;
                    }
                    tv_countdown.setText("距拼单结束还有" + (sec_hour > 9 ? sec_hour : "0" + sec_hour) + ":" + (sec_min > 9 ? sec_min : "0" + sec_min));
                    // The loop ends only when onDestroyView clears the handler's queue.
                    mHandler.sendEmptyMessageDelayed(1, 60*1000);
                    break;
                case 2://检测首次进入应用（推送）
                    checkIsFirstInApp();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // These show the last stored static values, which a refresh may have changed since the
        // view was first filled.
        tv_num_sh.setText(""+volume_sh);
        tv_num_nb.setText(""+volume_nb);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This also drops a pending what 2, so leaving within 15 s skips the first-launch check
        // until initView schedules it again.
        mHandler.removeCallbacksAndMessages(null);//停止时间轮寻，视图重建时重新开始
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The tile and its detail button lead to the same place. temp_v3 and btn_detail_sh open
        // CollectOrderActivity with type 1, temp_v4 and btn_detail_nb open it with type 2, and
        // iv_promise opens InfoActivity with type 3.
        switch (v.getId()){
            case R.id.iv_message://消息 and 消息推送 and 未登录==>登录页
                if(SPManager.isLogin()) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                }else{
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.temp_v3://商户待接单量（详情按钮同效）==>商户拼单列表
                intent = new Intent(getActivity(), CollectOrderActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", 1);
                intent.putExtras(bundle3);
                startActivity(intent);
                break;
            case R.id.btn_detail_sh://商户待接单量（点击布局同效）==>商户拼单列表
                intent = new Intent(getActivity(), CollectOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.temp_v4://本部待接单量（详情按钮同效）==>本部拼单列表
                intent = new Intent(getActivity(), CollectOrderActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                intent.putExtras(bundle2);
                startActivity(intent);
                break;
            case R.id.btn_detail_nb://本部待接单量（点击布局同效）==>本部拼单列表
                intent = new Intent(getActivity(), CollectOrderActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putInt("type", 2);
                intent.putExtras(bundle4);
                startActivity(intent);
                break;
            case R.id.iv_urgentorder://闪电急单==>闪电急单列表
                intent = new Intent(getActivity(), UrgentOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_promise:// 服务承诺==>信息页（服务承诺）
                intent=new Intent(getActivity(), InfoActivity.class);
                Bundle bundle5=new Bundle();
                bundle5.putInt("type",3);
                intent.putExtras(bundle5);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void isHavePush(boolean isHave) {
        // Called through the push listener registered in onCreateView; it only swaps the icon
        // drawable.
        if(isHave){
            iv_message.setImageResource(R.drawable.img_message_on);
        }else{
            iv_message.setImageResource(R.drawable.img_message);
        }
    }


    private void initView(View view) {
        sl_rootview = (ScrollView) view.findViewById(R.id.sl_rootview);
        vp_adv = (ImageBanner) view.findViewById(R.id.vp_adv);//广告
        iv_message = (ImageView) view.findViewById(R.id.iv_message);//消息
        iv_message.setOnClickListener(this);
        tv_date = (TextView) view.findViewById(R.id.tv_date);//日期
        tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);//拼单倒计时
        temp_v3 = (PercentRelativeLayout) view.findViewById(R.id.temp_v3);//商户待接单量布局（点击跳转）
        temp_v3.setOnClickListener(this);
        btn_detail_sh = (Button) view.findViewById(R.id.btn_detail_sh);//商户待接单量（详情）
        btn_detail_sh.setOnClickListener(this);
        tv_num_sh = (TextView) view.findViewById(R.id.tv_num_sh);//商户待接单量
        temp_v4= (PercentRelativeLayout) view.findViewById(R.id.temp_v4);//本部待接单量布局（点击跳转）
        temp_v4.setOnClickListener(this);
        btn_detail_nb = (Button) view.findViewById(R.id.btn_detail_nb);//本部待接单量（详情）
        btn_detail_nb.setOnClickListener(this);
        tv_num_nb = (TextView) view.findViewById(R.id.tv_num_nb);//本部待接单量
        iv_urgentorder = (ImageView) view.findViewById(R.id.iv_urgentorder);//闪电急单
        iv_urgentorder.setOnClickListener(this);
        iv_promise = (ImageView) view.findViewById(R.id.iv_promise);//服务承诺
        iv_promise.setOnClickListener(this);
        rf_refresh = (QRefreshHeadLayout) view.findViewById(R.id.rf_refresh);
        rf_refresh.setPtrHandler(new MyPrtHandler());

        // This runs outside the refresh chain, so a pull-to-refresh does not fetch it again.
        getSystem();//System(二维码、客服电话)
        rf_refresh.postDelayed(new Runnable() {

            @Override
            public void run() {
                // autoRefresh leads to onRefreshBegin, which starts the chain of banner and count
                // requests.
                rf_refresh.autoRefresh(true);
            }
        }, 150);
        // Message 1 fires at once and then reschedules itself every minute. Message 2 fires a
        // single time, 15 s from now.
        mHandler.sendEmptyMessage(1);//开始时间轮寻（更新日期与拼单倒计时）
        mHandler.sendEmptyMessageDelayed(2, 15*1000);//检测首次进入应用（推送）
    }

    private class MyPrtHandler implements PtrHandler{

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The pull check uses the scroll view rather than the content argument, so whether a
            // refresh can start depends on sl_rootview's scroll position.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, sl_rootview, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            getBannerImage();//广告
        }
    }


    /**
     * 检测首次登录应用（推送）
     * */
    private void checkIsFirstInApp(){
        // The flag is cleared before the request is sent, so the report goes out at most once even
        // if it fails; the response is only logged.
        if(SPManager.getFirstInApp()){
            SPManager.setFirstInApp(false);
            HashMap<String,String> params=new HashMap<String,String>();
            params.put("c","login");
            params.put("a","pushpd");
            params.put("jpush_reg_id",JPushUtils.getRegistrationID(getActivity()));
            NetWorkUtils.Post("checkIsFirstInApp", params,new TypeToken<HttpResult<String>>(){},new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String result, String data) {
                    QLog.Log_I("pushpd——code:"+code);
                }
            });
        }
    }

    /**
     * 获取二维码、客服电话
     */
    private void getSystem() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "index");
        params.put("a", "system");

        NetWorkUtils.Post(HTTP_TAG_SYSTEM, params, new TypeToken<HttpResult<com.velreren.shifang.Bean.System>>() {
        }, new NetResponseListener<com.velreren.shifang.Bean.System>() {

            @Override
            public void onResponse(int code, String result, com.velreren.shifang.Bean.System data) {
                // On any code other than 1 the stored phone number and QR code keep their previous
                // values.
                if(code==1) {
                    SPManager.setKfTel(data.getTel());
                    SPManager.setErCode(data.getQrcode());
                }
            }
        });
    }

    /**
     *获取轮播图片
     */
    private void getBannerImage() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "index");
        params.put("a", "slide");

        NetWorkUtils.Post(HTTP_TAG_BANNER, params, new TypeToken<HttpResult<List<BannerImage>>>() {
        }, new NetResponseListener<List<BannerImage>>() {

            @Override
            public void onResponse(int code, String result, List<BannerImage> data) {
                if(code==1){
                    // data replaces the banner source and scrolling starts only on success.
                    vp_adv.setSource(data).startScroll();//广告设置
                }
                // This runs whatever the banner result is, so the refresh always reaches the count
                // requests and can finish.
                getVolume(1);//1商户，
            }
        });
    }

    /**
     * Recursive chain: type 1 stores volume_sh and requests type 2; type 2 stores volume_nb, shows
     * both counts and ends the refresh. A failed request keeps that count's previous value. data
     * must be a numeric string for Float.valueOf, e.g. "8" becomes 8.0.
     */
    private void getVolume(final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "pdvolume");
        params.put("tid", ""+type);

        NetWorkUtils.Post(HTTP_TAG_VOLUME, params, new TypeToken<HttpResult<String>>() {}, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String result, String data) {
                if(code==1){
                    if(type==1){
                        volume_sh=Float.valueOf(data);
                    }else{
                        volume_nb=Float.valueOf(data);
                    }
                }
                if(type==1){
                    getVolume(2);
                }else{
                    // The text views are written only after both requests have answered, so they
                    // always show a matching pair of counts.
                    tv_num_sh.setText(""+volume_sh);
                    tv_num_nb.setText(""+volume_nb);
                    rf_refresh.refreshComplete();
                }
            }
        });
    }

}
