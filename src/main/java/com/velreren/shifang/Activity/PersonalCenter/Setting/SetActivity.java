/*
 * Settings screen offering cache cleaning, update check, about page, account management and
 * logout. Each row and the logout button routes through onClick. Cache cleaning and logout show
 * the load dialog, then finish on mHander after a fixed delay. The update check posts index/update
 * with the app version code and, if the server reports a newer build, opens the returned link in
 * the system browser. Logout clears the user from SPManager and then calls
 * InterFaceManager.callFinish, the manager this activity joined in onCreate.
 */
package com.velreren.shifang.Activity.PersonalCenter.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.DeviceInfo;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.HashMap;

/**
 * 设置模块
 */

public class SetActivity extends AppCompatActivity implements View.OnClickListener,ActivityFinishListener{
    /**
     * Clickable rows, bound in initView and wired to onClick in setViewUp.
     */
    private PercentRelativeLayout prl_clean_cache;
    private PercentRelativeLayout prl_app_update;
    private PercentRelativeLayout prl_about_us;
    private PercentRelativeLayout prl_zhang_manager;

    //网络访问tag
    private final String HTTP_TAG_UPDATE = "HTTP_TAG_UPDATE";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    //加载对话框
    QLoadDialog loadDialog;
    /**
     * Created as a field, so it belongs to the thread that builds the activity. Message 1 ends the
     * cache-clean wait and message 2 ends the logout wait, and both dismiss loadDialog before
     * toasting.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadDialog.dismiss();
                    QToast.makeText(SetActivity.this, "清理完成", 2000).show();
                    break;
                case 2:
                    loadDialog.dismiss();
                    QToast.makeText(SetActivity.this, "退出成功", 2000).show();
                    // After logout, asks the finish-list manager to close the registered screens.
                    InterFaceManager.callFinish();
                    break;
            }

        }
    };
    /**
     * 对应实现ActivityFinishListener
     */

    @Override
    public void GameOver() {finish();}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        //添加到接口总管进行管理
        InterFaceManager.addToFinishList(this);
        // initView must run before setViewUp, which sets listeners on the views assigned there;
        // reversing them would hit null fields.
        initView();
        setViewUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_UPDATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                this.finish();
                break;
            case R.id.prl_clean_cache:
                //设置等待框
                loadDialog.showWithText("正在清理缓存");
                // Cache cleaning shows "正在清理缓存" and posts message 1 after 1000 ms, when the
                // handler dismisses the dialog and toasts completion.
                mHander.sendEmptyMessageDelayed(1, 1000);
                break;
            case R.id.prl_app_update:
                updateApp();
                break;
            case R.id.prl_about_us:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.prl_zhang_manager:
                Intent intent1 = new Intent(this, AccountActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_logout:
                // Only the confirm button has a callback; cancel just closes the dialog.
                new QAlertDialog(this, "提示", "你确定退出吗?", "确定", "取消",
                        new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                loadDialog.showWithText("正在退出");
                                mHander.sendEmptyMessageDelayed(2, 1500);
                                // The stored user is cleared at once, about 1.5 s before message 2
                                // shows the success toast and closes screens.
                                SPManager.clearUser();
                            }
                        });
                break;
        }
    }


    public void initView(){
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initCustomActionBar();
        prl_clean_cache = (PercentRelativeLayout) findViewById(R.id.prl_clean_cache);
        prl_app_update = (PercentRelativeLayout) findViewById(R.id.prl_app_update);
        prl_about_us = (PercentRelativeLayout) findViewById(R.id.prl_about_us);
        prl_zhang_manager = (PercentRelativeLayout) findViewById(R.id.prl_zhang_manager);
        // btn_logout is declared at the end of the class and is package-private, unlike the other
        // views.
        btn_logout = (Button) findViewById(R.id.btn_logout);
        loadDialog = new QLoadDialog(this);
    }


    public void initCustomActionBar()
    {
        setSupportActionBar(tb_toolbar);
        ///获取ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        //应用自定义的ActionBar
        ab.setCustomView(R.layout.view_actionbar);
        //控件事件定义
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("设置");
    }


    public void setViewUp(){
        prl_clean_cache.setOnClickListener(this);
        prl_app_update.setOnClickListener(this);
        prl_about_us.setOnClickListener(this);
        prl_zhang_manager.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }


    /**
     * 检查版本更新
     */
    private void updateApp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "index");
        params.put("a", "update");
        // The version code, not the version name, is sent as "version", with type "0".
        String version= String.valueOf(DeviceInfo.getVersionCode(this));
        params.put("type", "0");
        params.put("version",version );   //App内部版本号

        //显示加载提示框
        loadDialog.showWithText("正在检查新版本...");
        NetWorkUtils.Post(HTTP_TAG_UPDATE, params, new TypeToken<HttpResult<String>>() {}, new NetResponseListener<String>() {
            @Override
            public void onResponse(int status, String err_msg, String data) {
                loadDialog.dismiss();
                // Status 0 means already latest and status 1 means a newer build exists. Any other
                // status shows err_msg.
                if(status==0)
                {
                    QToast.makeText(SetActivity.this, "当前已经是最新版本",2000).show();
                }
                else if(status==1)
                {
                    new QAlertDialog(SetActivity.this, "提示", "有新版本,去更新吧,亲!", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                        @Override
                        public void clickOk() {
                            //调用系统浏览器实现跳转
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // For status 1, data is treated as a download link and opened with
                            // ACTION_VIEW.
                            intent.setData(Uri.parse(data));
                            startActivity(intent);
                        }
                    });

                }
                else {
                    QToast.makeText(SetActivity.this, err_msg,2000).show();
                }
            }
        });
    }


    /**
     * Assigned in initView and given a listener in setViewUp, and onClick handles its btn_logout
     * id.
     */
    Button btn_logout;
}
