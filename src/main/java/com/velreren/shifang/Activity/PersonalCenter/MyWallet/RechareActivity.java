/*
 * Lets the user top up a balance. onClick checks the amount and the chosen payment box, then
 * aliPay asks the server for an order string and hands it to PayUtils.Alipay. checkOrderIsPay then
 * polls the server with the order id taken from that string, and once the server reports it paid,
 * getInfo reloads the user and closes the screen. The load dialog stays up across this chain and
 * is dismissed only at its end points. orderId and checkPayNum are shared by these steps and reset
 * each time aliPay starts, and onDestroy cancels all three tagged requests and any pending retry.
 */
package com.velreren.shifang.Activity.PersonalCenter.MyWallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.User;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.Pay.PayUtils;
import com.velreren.shifang.Utils.SPManager;

import java.util.HashMap;

public class RechareActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActivityFinishListener {

    /**
     * Each request carries one of these tags so onDestroy can cancel exactly those still pending.
     */
    private final String HTTP_TAG_ALIPAY = "HTTP_TAG_ALIPAY";
    private final String HTTP_TAG_CHECK_ORDER = "HTTP_TAG_CHECK_ORDER";
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";
    //验证订单支付情况的重试次数
    private int checkPayNum=0;
    /**
     * Order id parsed from the pay string in aliPay; left empty when no out_trade_no pair is
     * found, which makes checkOrderIsPay report failure without a request.
     */
    private String orderId="";
    /**
     * Schedules the one-second retries of checkOrderIsPay; onDestroy clears it so no retry runs on
     * a destroyed screen.
     */
    private Handler mHandler = new Handler();

    private QLoadDialog loadDialog;

    private ImageView ab_back;
    private TextView ab_title;
    private Toolbar tb_toolbar;

    private EditText et_money;
    private CheckBox cb_zfb, cb_wx;
    private Button btn_commit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechare);

        // Joins InterFaceManager's finish list, which the code 9 branches below trigger through
        // callFinish; GameOver answers by finishing, and onDestroy leaves the list.
        InterFaceManager.addToFinishList(this);

        initCustomActionBar();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_ALIPAY);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_CHECK_ORDER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
        // Passing null removes every pending Runnable, so a scheduled checkOrderIsPay cannot fire
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.btn_commit:
                float money;
                try {
                    // Input Float cannot parse, including an empty field, throws and lands in the
                    // catch below: both "abc" and "" show the amount toast.
                    money = Float.valueOf(et_money.getText().toString().trim());
                    // Amounts under 0.1 are refused, so 0.05 shows the toast and 0.1 goes on.
                    if (money < 0.1) {
                        QToast.makeText(this, "请填写正确的金额", 2000).show();
                        return;
                    }
                } catch (Exception e) {
                    QToast.makeText(this, "请填写正确的金额", 2000).show();
                    return;
                }

                if (!cb_zfb.isChecked() && !cb_wx.isChecked()) {
                    QToast.makeText(this, "请选择支付方式", 2000).show();
                    return;
                }

                // onCheckedChanged keeps the two boxes exclusive, so at most one of these calls
                // runs per tap.
                if (cb_zfb.isChecked())
                    aliPay(money);
                if (cb_wx.isChecked())
                    wxPay(money);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_zfb:
                // Checking one box clears the other. Unchecking does nothing, so both can end up
                // unchecked, and onClick then rejects the tap.
                if (isChecked) cb_wx.setChecked(false);
                break;
            case R.id.cb_wx:
                if (isChecked) cb_zfb.setChecked(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void GameOver() {
        finish();
    }


    private void initView() {
        et_money = (EditText) findViewById(R.id.et_money);
        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        cb_zfb.setOnCheckedChangeListener(this);
        cb_wx = (CheckBox) findViewById(R.id.cb_wx);
        cb_wx.setOnCheckedChangeListener(this);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

        loadDialog = new QLoadDialog(this);
    }

    /**
     * Finds the toolbar itself and swaps the default title for view_actionbar, whose back icon
     * goes to onClick.
     */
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
        ab_title.setText("充值");
    }

    //支付宝支付
    private void aliPay(float money) {
        // c and a pick the server action; money is sent in the float's string form, for example
        // 12.5f becomes "12.5".
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "index");
        map.put("a", "alipayioscz");
        map.put("money", String.valueOf(money));

        // Reset for each payment, so a new order starts with a fresh retry count and no id left
        // over from an earlier attempt.
        checkPayNum=0;
        orderId="";

        loadDialog.showWithText("正在发起支付请求...");

        NetWorkUtils.Post(HTTP_TAG_ALIPAY, map, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, final String data) {
                loadDialog.dismiss();

                // On code 1, data is the order string passed to PayUtils.Alipay. Any other code
                // shows msg, and code 9 also calls callFinish.
                if (code == 1) {
                    PayUtils.Alipay(RechareActivity.this, data, new PayUtils.AlipayListener() {
                        @Override
                        public void callback(int code) {
                            // Result 4000 shows the failure dialog; every other result goes on to
                            // ask the server whether the order was paid.
                            if (code == 4000) {
                                new QAlertDialog(RechareActivity.this, "提示", "订单支付失败。请确认是否安装了支付所需app；请确认网络是否畅通。如果不存在以上问题，请联系客服。", "", "确定", null);
                            } else {
                                loadDialog.showWithText("正在验证订单支付情况...");

                                // data is split into &-separated pairs; with two parts or fewer no
                                // order id is looked for and the check fails at once.
                                String[] s = data.split("&");

                                if (s.length > 2) {
                                    try {
                                        for (int i = 0; i < s.length; i++) {
                                            if (s[i].startsWith("out_trade_no")) {
                                                // Skips the first 14 characters and drops the last
                                                // one, so a pair written as out_trade_no="A1" gives
                                                // A1. A pair shorter than 15 characters makes
                                                // substring throw, which the catch below reports.
                                                orderId=s[i].substring(14,s[i].length()-1);
                                                break;
                                            }
                                        }

                                        checkOrderIsPay();
                                    } catch (Exception e) {
                                        loadDialog.dismiss();
                                        QToast.makeText(RechareActivity.this, "验证订单支付情况失败,请稍后在试", 2000).show();
                                    }
                                }else {
                                    loadDialog.dismiss();
                                    QToast.makeText(RechareActivity.this, "验证订单支付情况失败,请稍后在试", 2000).show();
                                }
                            }
                        }
                    });
                } else {
                    loadDialog.dismiss();

                    QToast.makeText(RechareActivity.this, msg, 2000).show();
                    if (code == 9)
                        InterFaceManager.callFinish();
                }
            }
        });
    }

    //微信支付
    private void wxPay(float money) {
        QToast.makeText(this,"微信支付",2000).show();
    }

    //查询订单状态
    private void checkOrderIsPay() {
        // An empty orderId fails here without sending a request.
        if(CommonUtils.isEmpty(orderId)) {
            loadDialog.dismiss();
            QToast.makeText(this, "验证订单支付情况失败,请稍后在试", 2000).show();

        }else{
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "user");
            map.put("a", "czsta");
            map.put("id", orderId);

            NetWorkUtils.Post(HTTP_TAG_CHECK_ORDER, map, new TypeToken<HttpResult<String>>() {
            }, new NetResponseListener<String>() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == 1) {
                        // Data "0" means not paid yet. The count starts at 0 and a retry is
                        // scheduled while it is below 3, so an unpaid order is queried 4 times,
                        // one second apart, before the failure toast shows.
                        if (data.equals("0")) {
                            if (checkPayNum < 3) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkOrderIsPay();
                                    }
                                }, 1000);
                                // Incremented right after scheduling; the Runnable runs a second
                                // later and sees the new value.
                                checkPayNum++;
                            } else {
                                loadDialog.dismiss();
                                QToast.makeText(RechareActivity.this, "订单支付失败", 2000).show();
                            }
                        } else {
                            // Any data other than "0" counts as paid; the load dialog stays up
                            // until getInfo answers.
                            getInfo();
                        }
                    } else {
                        loadDialog.dismiss();
                        QToast.makeText(RechareActivity.this, msg, 2000).show();
                        if (code == 9)
                            InterFaceManager.callFinish();
                    }
                }
            });
        }
    }

    /**
     * After a confirmed payment, reloads the user from the server, stores it with
     * SPManager.saveUser and closes the screen. On error it shows msg, and code 9 also calls
     * callFinish.
     */
    private void getInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "user");
        map.put("a", "info");

        NetWorkUtils.Post(HTTP_TAG_GET_INFO, map, new TypeToken<HttpResult<User>>() {
        }, new NetResponseListener<User>() {
            @Override
            public void onResponse(int code, String msg, User data) {
                loadDialog.dismiss();
                if (code == 1) {
                    SPManager.saveUser(data);
                    QToast.makeText(RechareActivity.this, "充值成功", 2000).show();
                    finish();
                } else {
                    QToast.makeText(RechareActivity.this, msg, 2000).show();
                    if (code == 9)
                        InterFaceManager.callFinish();
                }
            }
        });
    }
}
