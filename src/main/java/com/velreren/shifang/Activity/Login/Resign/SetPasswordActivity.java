/*
 * Handles the last registration step: it requests an SMS code for the phone number passed in, runs
 * a countdown on the resend label, then registers the password, logs in and fetches the user
 * profile before closing with result 1. The three network calls are chained through their
 * callbacks: register's success calls login, and login's success stores the session and calls
 * getInfo. The loading dialog stays up across that chain until a step fails or getInfo answers.
 * isTiming and time are shared between getCode and the Handler, so no new code can be requested
 * while the countdown runs.
 */
package com.velreren.shifang.Activity.Login.Resign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.User;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.JPush.JPushUtils;
import com.velreren.shifang.Utils.SPManager;

import java.util.HashMap;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each request is tagged so onDestroy can cancel whatever is still pending under the same
     * string.
     */
    private final String HTTP_TAG_GET_CODE = "HTTP_TAG_GET_CODE";
    private final String HTTP_TAG_GET_REGISTER = "HTTP_TAG_GET_REGISTER";
    private final String HTTP_TAG_GET_LOGIN = "HTTP_TAG_GET_LOGIN";
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";

    private Toolbar tb_toolbar;//ActionBar
    private ImageView ab_back;
    private TextView ab_title;

    private TextView tv_getcode;//获取验证码
    private TextView et_code;//验证码
    private EditText et_password1;// 密码1
    private EditText et_password2;// 密码2
    private Button btn_commit;//提交

    /**
     * True from a successful code request until the countdown reaches zero; while it is true,
     * getCode does nothing.
     */
    private boolean isTiming = false;

    /**
     * Seconds left on the resend countdown, set to 120 by getCode and decremented by the Handler.
     */
    private int time;

    /**
     * phone and yaoqing come from the Intent extras; yaoqing is sent as the "vip" field at
     * registration.
     */
    private String phone;
    private String yaoqing;

    private QLoadDialog loadDialog;//进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);

        initView();

        // The starting Intent must carry both "phone" and "yaoqing"; if the extras or either
        // string is missing, trim() throws a NullPointerException. The code is requested right
        // away, so the SMS goes out as soon as the screen opens.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone").trim();
        yaoqing = bundle.getString("yaoqing").trim();
        getCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag and removing message 1 keeps late responses and countdown ticks from
        // updating the views of a destroyed activity.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_CODE);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_REGISTER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_LOGIN);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit://提交
                register();
                break;
            case R.id.tv_getcode://获取验证码
                getCode();
                break;
            case R.id.ab_back://返回上一页
                finish();
                break;
        }
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        // setSupportActionBar must run before initCustomActionBar, which reads getSupportActionBar
        // to attach the custom bar view.
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();

        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        et_code = (TextView) findViewById(R.id.et_code);
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        tv_getcode.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // Created here because onCreate calls getCode right after initView, and getCode shows this
        // dialog.
        loadDialog = new QLoadDialog(this);
    }

    /**
     * Message 1 is one countdown tick: it decrements time and reposts itself a second later until
     * time hits zero. For example, getCode sets 120 and sends the first tick at once, so the label
     * shows 119s, then 118s a second later, and so on; the 120th tick, about 119 seconds later,
     * resets the label and clears isTiming.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    time--;
                    if (time > 0) {
                        tv_getcode.setText("重新获取(" + time + "s)");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Drops any tick still queued so the countdown stops at zero.
                        handler.removeMessages(1);
                        tv_getcode.setText("重新获取");
                        isTiming = false;
                    }
                    break;
            }
        }
    };

    private void initCustomActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("设置密码");
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        // Clicks during a running countdown fall through here without sending a request.
        if (!isTiming) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("c", "index");
            params.put("a", "sms");
            params.put("tel", phone.trim());

            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_GET_CODE, params, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    loadDialog.dismiss();
                    // Code 1 is treated as success throughout this class; any other code shows the
                    // server's msg.
                    if (code == 1) {
                        time = 120;
                        isTiming = true;
                        handler.sendEmptyMessage(1);
                        QToast.makeText(SetPasswordActivity.this, "验证码已经发送,请注意查收", 2000).show();
                    } else {
                        // On failure the countdown is stopped and the label reset so the user can
                        // retry at once.
                        handler.removeMessages(1);
                        isTiming = false;
                        tv_getcode.setText("重新获取");
                        QToast.makeText(SetPasswordActivity.this, msg, 2000).show();
                    }
                }
            });
        }
    }

    public void register() {
        final String password1 = et_password1.getText().toString().trim();
        String password2 = et_password2.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Checks run in order and stop at the first failure: the code must be present, password1
        // and password2 must each pass checkInputFormat with type 2, and then the two must match.
        if (CommonUtils.isEmpty(code)) {
            QToast.makeText(this, "请填写验证码", 2000).show();
            return;
        }

        if (!CommonUtils.checkInputFormat(password1, 2)) {
            QToast.makeText(this, "请填写正确的密码", 2000).show();
            return;
        }

        if (!CommonUtils.checkInputFormat(password2, 2)) {
            QToast.makeText(this, "请填写正确的验证密码", 2000).show();
            return;
        }

        if (!password1.equals(password2)) {
            QToast.makeText(this, "两次输入密码不一致", 2000).show();
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "login");
        params.put("a", "regpwd");
        // Only the MD5 of the password is sent; login() hashes the field the same way, so the two
        // requests agree.
        params.put("pwd", CommonUtils.getMD5(password1));
        params.put("tel", phone);
        params.put("code", code);
        params.put("vip", yaoqing);

        loadDialog.show();

        NetWorkUtils.Post(HTTP_TAG_GET_REGISTER, params, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                // On success the dialog is left showing because login continues the chain; here it
                // is dismissed only on failure.
                if (code == 1) {
                    QToast.makeText(SetPasswordActivity.this, "注册成功,正在登陆", 3000).show();
                    login();
                } else {
                    loadDialog.dismiss();
                    QToast.makeText(SetPasswordActivity.this, msg, 2000).show();
                }
            }
        });

    }

    private void login() {
        // Re-reads the password field instead of receiving it from register, so an edit made
        // between the two requests would change what login sends.
        final String password1 = et_password1.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "login");
        params.put("a", "login");
        params.put("pwd", CommonUtils.getMD5(password1));
        params.put("tel", phone);
        // Adds this device's JPush registration ID to the login request.
        params.put("jpush_reg_id", JPushUtils.getRegistrationID(this));

        NetWorkUtils.Post(HTTP_TAG_GET_LOGIN, params, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 1) {
                    // The response data is stored as the session before getInfo runs, since
                    // getInfo sends no user identifier of its own.
                    SPManager.setSession(data);
                    getInfo();
                } else {
                    loadDialog.dismiss();
                    QToast.makeText(SetPasswordActivity.this, msg, 2000).show();
                }

            }
        });
    }

    private void getInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "info");

        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, new TypeToken<HttpResult<User>>() {
        }, new NetResponseListener<User>() {
            @Override
            public void onResponse(int code, String msg, User data) {
                // This is the last step of the chain, so the dialog is dismissed here whatever the
                // result.
                loadDialog.dismiss();
                if (code == 1) {
                    SPManager.saveUser(data);
                    QToast.makeText(SetPasswordActivity.this, "登陆成功", 3000).show();
                    // Result code 1 tells the calling screen that registration and login both
                    // completed.
                    setResult(1);
                    finish();
                } else {
                    // A failed profile fetch resets the stored session to an empty string, so the
                    // login from the previous step is not kept.
                    SPManager.setSession("");
                    QToast.makeText(SetPasswordActivity.this, msg, 2000).show();
                }
            }
        });
    }

}
