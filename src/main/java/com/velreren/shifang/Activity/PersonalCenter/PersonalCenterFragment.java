/*
 * Shows the personal-center page, switching between a logged-in panel (avatar, username, balance)
 * and a logged-out panel with register and login links, based on SPManager.isLogin(). onResume
 * redraws from the values SPManager holds. A pull-to-refresh on the ScrollView posts a user/info
 * request, saves the result through SPManager and then redraws the panel. If the user is already
 * logged in when the view is created, that refresh starts automatically after a short delay.
 * Clicks open the related activities: the settings, wallet, address and payment rows go through
 * checkIsLogin, and the service row dials a number after confirmation.
 */
package com.velreren.shifang.Activity.PersonalCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.Activity.Login.Resign.ResignActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressGetActivity;
import com.velreren.shifang.Activity.PersonalCenter.GetAddress.AddressInActivity;
import com.velreren.shifang.Activity.PersonalCenter.MyWallet.MyWalletActivity;
import com.velreren.shifang.Activity.PersonalCenter.Setting.SetActivity;
import com.velreren.shifang.Bean.User;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import ptr.lib.loadmore.RefreshHead.QRefreshHeadLayout;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

    //网络请求标签
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";


    private ScrollView sl_rootview;//根整个布局滑动
    private QRefreshHeadLayout rf_refresh;//下拉刷新控件

    private ImageView iv_setting;//设置
    private PercentRelativeLayout prl_login;// 登录
    private CircleImageView iv_head;//头像
    private TextView tv_username;//用户名
    private PercentRelativeLayout prl_login_not;//注册登录
    private TextView tv_register;//注册
    private TextView tv_login;//登录
    private PercentRelativeLayout prl_money;//我的钱包
    private TextView tv_usermoney;//用户余额
    private PercentRelativeLayout prl_address_get;//我的取货地址
    private PercentRelativeLayout prl_address_in;//我的进仓地址
    private PercentRelativeLayout prl_paypal;//波兰币
    private PercentRelativeLayout prl_advice;//意见反馈
    private PercentRelativeLayout prl_tel;//客服电话
    private TextView tv_tel;//手机号

    //初始化
    public static PersonalCenterFragment newInstance() {
        // The arguments are an empty Bundle; the fragment reads what it shows from SPManager
        // instead.
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalcenter, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a login or logout made on another screen shows when the user
        // returns here.
        LoginState(SPManager.isLogin());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            //设置
            case R.id.iv_setting:
                // checkIsLogin both tests and redirects, so when the user is logged out this case
                // opens LoginActivity instead of settings.
                if (checkIsLogin()) {
                    intent = new Intent(getActivity(), SetActivity.class);
                    startActivity(intent);
                }
                break;
            //注册
            case R.id.tv_register:
                intent = new Intent(getActivity(), ResignActivity.class);
                startActivity(intent);
                break;
            //登录
            case R.id.tv_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.prl_money://我的波兰币
                if (checkIsLogin()) {
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.prl_address_get://取货地址
                if (checkIsLogin()) {
                    intent = new Intent(getActivity(), AddressGetActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.prl_address_in://进仓地址
                if (checkIsLogin()) {
                    intent = new Intent(getActivity(), AddressInActivity.class);
                    startActivity(intent);
                }
                break;
            // The payment row opens the same MyWalletActivity as the wallet row.
            case R.id.prl_paypal://paypal结算
                if (checkIsLogin()) {
                    intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                }
                break;
            // Feedback, like register and login, opens without a login check.
            case R.id.prl_advice://意见反馈
                intent = new Intent(getActivity(), AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.prl_tel://联系客服
                QAlertDialog dialog = new QAlertDialog(getActivity(), "提示", "您确定拨打客服电话吗?",
                        "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                    @Override
                    public void clickOk() {
                        Intent intent = new Intent();
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which on Android requires the CALL_PHONE permission.
                        intent.setAction(Intent.ACTION_CALL);
                        String tel = "tel://" + SPManager.getKfTel();
                        intent.setData(Uri.parse(tel));
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    //登录状态
    public void LoginState(boolean isLoagin) {
        // When logged in, the avatar loads from SPManager.getHead() with default_head as
        // placeholder and error image, and the username and balance come from SPManager. When
        // logged out, only the balance is reset to "0"; username and avatar keep their last values
        // inside the hidden panel. INVISIBLE keeps each hidden panel's layout space.
        if (isLoagin) {//登录状态
            //头像
            Glide.with(getActivity()).load(SPManager.getHead()).placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head).into(iv_head);
            //用户名
            tv_username.setText(SPManager.getUsename());
            //波兰币
            tv_usermoney.setText(SPManager.getMoney());
            //登录页
            prl_login.setVisibility(View.VISIBLE);
            //未登录页
            prl_login_not.setVisibility(View.INVISIBLE);
        } else {//未登录
            //登录页
            prl_login.setVisibility(View.INVISIBLE);
            //未登录页
            prl_login_not.setVisibility(View.VISIBLE);
            //波兰币
            tv_usermoney.setText("0");
        }
    }

    //组件初始化
    private void initView(View view) {
        sl_rootview = (ScrollView) view.findViewById(R.id.sl_rootview);
        //设置
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(this);
        //登录页
        prl_login = (PercentRelativeLayout) view.findViewById(R.id.prl_login);
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);//头像
        tv_username = (TextView) view.findViewById(R.id.tv_username);//用户名
        //未登录页
        prl_login_not = (PercentRelativeLayout) view.findViewById(R.id.prl_login_not);
        //注册
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        //登录
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        //我的波兰币
        prl_money = (PercentRelativeLayout) view.findViewById(R.id.prl_money);
        prl_money.setOnClickListener(this);
        tv_usermoney = (TextView) view.findViewById(R.id.tv_usermoney);//用户波兰币
        //我的取货地址
        prl_address_get = (PercentRelativeLayout) view.findViewById(R.id.prl_address_get);
        prl_address_get.setOnClickListener(this);
        //我的进仓地址
        prl_address_in = (PercentRelativeLayout) view.findViewById(R.id.prl_address_in);
        prl_address_in.setOnClickListener(this);
        //波兰币
        prl_paypal = (PercentRelativeLayout) view.findViewById(R.id.prl_paypal);
        prl_paypal.setOnClickListener(this);
        //意见反馈
        prl_advice = (PercentRelativeLayout) view.findViewById(R.id.prl_advice);
        prl_advice.setOnClickListener(this);
        //联系客服
        prl_tel = (PercentRelativeLayout) view.findViewById(R.id.prl_tel);
        prl_tel.setOnClickListener(this);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);//手机号

        //下拉刷新
        rf_refresh = (QRefreshHeadLayout) view.findViewById(R.id.rf_refresh);
        // MyPrtHandler ties the pull gesture to getInfo.
        rf_refresh.setPtrHandler(new MyPrtHandler());

        // The service number is shown only when SPManager holds a non-empty one; otherwise tv_tel
        // keeps the text it already has.
        if (!CommonUtils.isEmpty(SPManager.getKfTel())) {
            tv_tel.setText(SPManager.getKfTel());
        }
        // autoRefresh is posted 150 ms later rather than called at once, so it runs from the
        // message queue after view creation. It starts the refresh and so reaches onRefreshBegin
        // and getInfo.
        if (SPManager.isLogin()) {
            rf_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rf_refresh.autoRefresh(true);
                }
            }, 150);
        }

    }

    //检查登录状态
    private boolean checkIsLogin() {
        // Returns true only when logged in. Otherwise it starts LoginActivity as a side effect and
        // returns false, so callers just skip their own navigation.
        boolean b = false;
        if (SPManager.isLogin()) {
            b = true;
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
        return b;
    }

    /**
     * No load dialog is shown here; the pull-to-refresh header is the progress indicator, and it
     * is closed after any response code.
     */
    private void getInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "info");
        TypeToken<HttpResult<User>> tp = new TypeToken<HttpResult<User>>() {
        };
        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, tp, new NetResponseListener<User>() {
            @Override
            public void onResponse(int code, String msg, User data) {
                // Code 1 stores the returned user through SPManager; other codes show the message,
                // and code 9 is also passed to InterFaceManager.callFinish.
                if (code == 1) {
                    SPManager.saveUser(data);
                } else {
                    QToast.makeText(getActivity(), msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
                // refreshComplete runs for every code so the header does not stay open. LoginState
                // then rereads SPManager, which saveUser may just have updated.
                rf_refresh.refreshComplete();
                LoginState(SPManager.isLogin());
            }
        });
    }

    private class MyPrtHandler implements PtrHandler {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pulling is allowed only when sl_rootview, not the content view passed in, can be
            // pulled down, meaning the ScrollView is at its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, sl_rootview, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            getInfo();
        }
    }
}
