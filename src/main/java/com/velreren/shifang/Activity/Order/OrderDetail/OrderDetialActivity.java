/*
 * Shows the details of one order fetched from the server and, in one case, lets the user pay for
 * it. The order id, list index and page source type arrive as intent extras. initView fills the
 * read-only form from the server response, and it reveals the payment panels only when the source
 * type is 1, the order is unpaid and its paytype is not "3". Paying by Alipay fetches a payment
 * string, hands it to PayUtils, then polls the server for the paid state through mHandler. Paying
 * by WeChat posts one request and shows a confirmation dialog. On success the page returns result
 * code 1 carrying the list index.
 */
package com.velreren.shifang.Activity.Order.OrderDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Order;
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
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.HashMap;

/**
 * 订单详情页
 */
public class OrderDetialActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,ActivityFinishListener {

    /**
     * Each request kind has its own tag so onDestroy can cancel whatever is still pending for this
     * page by tag.
     */
    private final String HTTP_TAG_GET_ORDER = "HTTP_TAG_GET_ORDER";
    private final String HTTP_TAG_ALIPAY = "HTTP_TAG_ALIPAY";
    private final String HTTP_TAG_CHECK_ORDER = "HTTP_TAG_CHECK_ORDER";
    private final String HTTP_TAG_PAYSM = "HTTP_TAG_PAYSM";//微信支付申明

    private Toolbar tb_toolbar;

    //actionbar
    private ImageView ab_back;
    private TextView ab_title;
    private QLoadDialog loadDialog;

    /**
     * Starts as an empty Order from initView and is replaced by the server copy when the fetch
     * succeeds. The back-key and unpaid checks read it, so they can run before any data has
     * arrived.
     */
    private Order mOrder;//订单
    private String id;
    private int index;
    /**
     * Read with getInt and no default, so a missing extra gives 0. Only the value 1 turns on the
     * forced-payment behaviour.
     */
    private int type;//页面来源
    private TextView tv_orderid;
    private TextView tv_date;
    private EditText et_companyname;
    private EditText et_bulk;
    private EditText et_weight;
    private EditText et_num;
    private RadioGroup rg_mark;
    private RadioButton rb_mark1;
    private RadioButton rb_mark2;
    private EditText et_mark;
    private EditText et_contacts;
    private EditText et_contacts_tel;
    private EditText et_urgentcontacts;
    private EditText et_urgentcontacts_tel;
    private EditText et_address_get;
    private Spinner sp_date1;
    private Spinner sp_date2;
    private EditText et_address_in;
    private RadioGroup rg_way;
    private RadioButton rg_way1;
    private RadioButton rg_way2;
    private RadioButton rg_way3;
    private EditText et_in_num;
    private EditText et_des;
    private TextView tv_press_ok;
    private TextView tv_press_fail;
    private TextView tv_press_fenhuo;
    private TextView tv_press_yuanchen;
    private TextView tv_press_jinmen;
    private TextView tv_press_jincang;
    private TextView tv_press_ok_big;
    private TextView tv_press_fail_big;
    private PercentLinearLayout pll_top;
    private CheckBox cb_bill;
    private CheckBox cb_invoice;
    private PercentLinearLayout pll_bottom;
    private Button btn_commit;
    private CheckBox cb_zfb;
    private CheckBox cb_wx;

    /**
     * Stays "" when neither checkbox is ticked, and it is sent as the "mail" parameter in both
     * payment requests.
     */
    private String yj_num = "";//月结发票。 0-月结 1-发票 2-月结+发票
    /**
     * Counts the retries of checkOrderIsPay. aliPay resets it to 0 before each payment attempt.
     */
    private int checkPayNum = 0;//检查支付状态次数
    /**
     * Runs the delayed status re-checks on the main thread. onDestroy clears it so no re-check
     * fires after the page is gone.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        // Registers this page as an ActivityFinishListener so that GameOver can close it.
        // onDestroy undoes this registration.
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ORDER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_ALIPAY);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_CHECK_ORDER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_PAYSM);
        // Passing null removes every pending Runnable and message, which includes any queued
        // checkOrderIsPay retry.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ab_back:
                // This is the same condition that reveals the payment panels in getOrderInfo, so
                // an unpaid order opened from source 1 asks for confirmation before it leaves. If
                // ifpay is still null, for example before the fetch returns, the page closes at
                // once.
                if(type == 1 && mOrder.getIfpay() != null && mOrder.getIfpay().equals("0") && !mOrder.getPaytype().equals("3"))//快递单未支付 强制支付
                {
                    new QAlertDialog(OrderDetialActivity.this,"提示", "订单未支付,确定退出吗?","确定","取消",new QAlertDialog.QAlertDialogListener() {
                        @Override
                        public void clickOk() {
                            finish();
                        }
                    }).show();
                }else
                {
                    finish();
                }
                break;
            case R.id.btn_commit:
                if(cb_zfb.isChecked() || cb_wx.isChecked())
                {
                    // Reset before each submit so that a choice from an earlier tap does not carry
                    // over. For example, with both boxes ticked the value goes "0", then "1", then
                    // "2". With only the invoice box ticked it ends as "1".
                    yj_num = "";
                    if(cb_bill.isChecked()) yj_num = "0";
                    if(cb_invoice.isChecked()) yj_num = "1";
                    if(cb_bill.isChecked() && cb_invoice.isChecked()) yj_num = "2";

                    // onCheckedChanged keeps the two payment boxes mutually exclusive, so at most
                    // one of aliPay and wxPay runs per tap.
                    if(cb_zfb.isChecked())//支付宝
                    {
                        aliPay();
                    }

                    if(cb_wx.isChecked())//微信
                    {
                        wxPay();
                    }
                }
                else
                {
                    QToast.makeText(this, "请选择支付方式", 2000).show();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a box becoming checked clears the other one. Unchecking does nothing, so both boxes
        // can end up clear, and btn_commit then shows the "choose a payment method" toast.
        switch (compoundButton.getId())
        {
            case R.id.cb_zfb:
                if(b)
                {
                    cb_wx.setChecked(false);
                }
                break;
            case R.id.cb_wx:
                if(b)
                {
                    cb_zfb.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK://返回键
                // Mirrors the ab_back handling so the hardware back key and the toolbar arrow
                // behave the same way.
                if(type == 1 && mOrder.getIfpay() != null && mOrder.getIfpay().equals("0") && !mOrder.getPaytype().equals("3"))//快递单未支付 强制支付
                {
                    new QAlertDialog(OrderDetialActivity.this,"提示", "订单未支付,确定退出吗?","确定","取消",new QAlertDialog.QAlertDialogListener() {
                        @Override
                        public void clickOk() {
                            finish();
                        }
                    }).show();
                }else
                {
                    finish();
                }
                // Back never reaches super.onKeyDown, so the decision to close the page stays with
                // the unpaid-order check above.
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode,event);
                break;
        }
        return result;
    }



    private void initView()
    {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();

        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_companyname = (EditText) findViewById(R.id.et_companyname);
        et_bulk = (EditText) findViewById(R.id.et_bulk);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_num = (EditText) findViewById(R.id.et_num);
        rg_mark = (RadioGroup) findViewById(R.id.rg_mark);
        rg_mark.setEnabled(false);
        rb_mark1 = (RadioButton) findViewById(R.id.rb_mark1);
        rb_mark2 = (RadioButton) findViewById(R.id.rb_mark2);
        et_mark = (EditText) findViewById(R.id.et_mark);
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        et_contacts_tel = (EditText) findViewById(R.id.et_contacts_tel);
        et_urgentcontacts = (EditText) findViewById(R.id.et_urgentcontacts);
        et_urgentcontacts_tel = (EditText) findViewById(R.id.et_urgentcontacts_tel);
        et_address_get = (EditText) findViewById(R.id.et_address_get);
        sp_date1 = (Spinner) findViewById(R.id.sp_date1);
        sp_date2 = (Spinner) findViewById(R.id.sp_date2);

        // Both spinners are filled from fixed resource arrays. getOrderInfo later selects
        // positions in them from the order's values.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.date1, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,R.array.date2_1, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_date1.setAdapter(adapter);
        sp_date2.setAdapter(adapter1);
        et_address_in = (EditText) findViewById(R.id.et_address_in);
        rg_way = (RadioGroup) findViewById(R.id.rg_way);
        rg_way1 = (RadioButton) findViewById(R.id.rg_way1);
        rg_way2 = (RadioButton) findViewById(R.id.rg_way2);
        rg_way3 = (RadioButton) findViewById(R.id.rg_way3);
        et_in_num = (EditText) findViewById(R.id.et_in_num);
        et_des = (EditText) findViewById(R.id.et_des);
        tv_press_ok = (TextView) findViewById(R.id.tv_press_ok);
        tv_press_fail = (TextView) findViewById(R.id.tv_press_fail);
        tv_press_fenhuo = (TextView) findViewById(R.id.tv_press_fenhuo);
        tv_press_yuanchen = (TextView) findViewById(R.id.tv_press_yuanchen);
        tv_press_jinmen = (TextView) findViewById(R.id.tv_press_jinmen);
        tv_press_jincang = (TextView) findViewById(R.id.tv_press_jincang);
        tv_press_ok_big = (TextView) findViewById(R.id.tv_press_ok_big);
        tv_press_fail_big = (TextView) findViewById(R.id.tv_press_fail_big);
        pll_top = (PercentLinearLayout) findViewById(R.id.pll_top);
        cb_bill = (CheckBox) findViewById(R.id.cb_bill);
        cb_invoice = (CheckBox) findViewById(R.id.cb_invoice);
        pll_bottom = (PercentLinearLayout) findViewById(R.id.pll_bottom);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        cb_zfb.setOnCheckedChangeListener(this);
        cb_wx = (CheckBox) findViewById(R.id.cb_wx);
        cb_wx.setOnCheckedChangeListener(this);

        // Both payment panels start hidden. getOrderInfo is the only place that shows them, once
        // it sees an unpaid order.
        pll_top.setVisibility(View.GONE);
        pll_bottom.setVisibility(View.GONE);

        // Creates the placeholder order and the loading dialog before getOrderInfo runs, because
        // that method shows the dialog right away.
        mOrder = new Order();
        loadDialog = new QLoadDialog(this);
        getOrderInfo();
    }

    /**
     * 自定义actionbar
     */
    private void initCustomActionBar()
    {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("订单详情");
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo()
    {
        try {
            // getExtras returns null when the intent has no extras at all. Any exception here,
            // including that null case, is caught below.
            id = getIntent().getExtras().getString("id");
            index =  getIntent().getExtras().getInt("index",0);
            type =  getIntent().getExtras().getInt("type");
        }catch(Exception e)
        {
            e.printStackTrace();
            QToast.makeText(this,"获取订单信息失败",2000).show();
            InterFaceManager.goBackTo(0);
            return;
        }

        // The "c" and "a" parameters choose the server controller and action, and "id" is the
        // order id taken from the intent.
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","user");
        params.put("a","orderbyid");
        params.put("id",id);

        loadDialog.showWithText("获取订单信息中...");
        // The TypeToken gives the full generic type, so the response body is parsed into an Order
        // object.
        NetWorkUtils.Post(HTTP_TAG_GET_ORDER,params,new TypeToken<HttpResult<Order>>(){},new NetResponseListener<Order>(){
            @Override
            public void onResponse(int code, String msg, Order data) {
                loadDialog.dismiss();
                if(code == 1)
                {
                    if(data != null)
                    {
                        mOrder = data;

                        tv_orderid.setText("订单编号:"+mOrder.getNumber());
                        // The server time is in seconds and is turned into milliseconds here. For
                        // example, "1500000000" becomes 1500000000000L. A value that is not a
                        // number makes Long.valueOf throw.
                        tv_date.setText(CommonUtils.TimeMillisToDate(Long.valueOf(mOrder.getTime()) * 1000));
                        et_companyname.setText(mOrder.getCompany());
                        et_bulk.setText(mOrder.getVolume());
                        et_weight.setText(mOrder.getWeight());
                        et_num.setText(""+mOrder.getNum());
                        // A mark of 1 selects the first label option and leaves the text empty.
                        // Any other value selects the second option and shows that number in
                        // et_mark.
                        if(mOrder.getMark() == 1)//货物标签
                        {
                            rb_mark1.setChecked(true);
                            rb_mark2.setChecked(false);
                            et_mark.setText("");
                        }else
                        {
                            rb_mark1.setChecked(false);
                            rb_mark2.setChecked(true);
                            et_mark.setText(""+mOrder.getMark());
                        }
                        et_contacts.setText(mOrder.getMan());
                        et_contacts_tel.setText(mOrder.getTel());
                        et_urgentcontacts.setText(mOrder.getMan2());
                        et_urgentcontacts_tel.setText(mOrder.getTel2());
                        et_address_get.setText(mOrder.getThaddresstxt());
                        // Picks the first day option when the pickup day string equals the order's
                        // creation day, formatted by TimeMillisToDate1. Any other day picks the
                        // second option.
                        if(CommonUtils.TimeMillisToDate1(Long.valueOf(mOrder.getTime())*1000).equals(mOrder.getThday()))
                        {
                            sp_date1.setSelection(0);
                        }else
                        {
                            sp_date1.setSelection(1);
                        }
                        // Thtime2 is treated as 1-based, so a value of 1 selects position 0. A
                        // value of 0 would give position -1.
                        sp_date2.setSelection(mOrder.getThtime2() - 1);
                        et_address_in.setText(mOrder.getJcaddresstxt());
                        // Mode 0 selects the first way and mode 1 the second. Every other value
                        // falls through to the third.
                        if(mOrder.getMode() == 0)//方式
                        {
                            rg_way1.setChecked(true);
                            rg_way2.setChecked(false);
                            rg_way3.setChecked(false);
                        }else if(mOrder.getMode() == 1)
                        {
                            rg_way1.setChecked(false);
                            rg_way2.setChecked(true);
                            rg_way3.setChecked(false);
                        }else
                        {
                            rg_way1.setChecked(false);
                            rg_way2.setChecked(false);
                            rg_way3.setChecked(true);
                        }
                        et_in_num.setText(mOrder.getJcnumber());
                        et_des.setText(mOrder.getInfo());

                        tv_press_ok.setText("￥"+mOrder.getMoneymin());
                        tv_press_fail.setText("￥"+mOrder.getMoneybz());
                        tv_press_fenhuo.setText("￥"+mOrder.getMoney_fh());
                        tv_press_yuanchen.setText("￥"+mOrder.getMoney_yc());
                        tv_press_jinmen.setText("￥"+mOrder.getMoney_jm());
                        tv_press_jincang.setText("￥"+mOrder.getMoney_jc());
                        tv_press_ok_big.setText("￥"+mOrder.getRealmoney());
                        tv_press_fail_big.setText("￥"+mOrder.getMoney());

                        // This is the same unpaid test as in the back handling, except that ifpay
                        // is not null-checked here. The test needs ifpay "0", a paytype other than
                        // "3" and source type 1.
                        if(mOrder.getIfpay().equals("0") && !mOrder.getPaytype().equals("3") && type == 1)//快递单未支付 强制支付
                        {
                            pll_top.setVisibility(View.VISIBLE);
                            pll_bottom.setVisibility(View.VISIBLE);
                        }
                    }
                }else
                {
                    QToast.makeText(OrderDetialActivity.this,msg,2000).show();
                    // Every non-1 code shows the server message as a toast. Code 9 also triggers
                    // InterFaceManager.callFinish().
                    if(code == 9)
                    {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    private void aliPay()
    {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","index");
        params.put("a","alipayiosorder");
        params.put("id",id);
        params.put("mail",yj_num);
        // Starts each Alipay attempt with a fresh retry budget for checkOrderIsPay.
        checkPayNum = 0;

        loadDialog.showWithText("正在发起支付请求...");
        NetWorkUtils.Post(HTTP_TAG_ALIPAY,params,new TypeToken<HttpResult<String>>(){},new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                loadDialog.dismiss();
                if(code == 1)
                {
                    // The payment string returned by the server in data is passed straight to
                    // PayUtils.Alipay. The callback reports a numeric result code.
                    PayUtils.Alipay(OrderDetialActivity.this, data, new PayUtils.AlipayListener() {

                        @Override
                        public void callback(int code) {
                            switch (code) {
                                // Code 4000 is the only code treated as an immediate failure on
                                // the client side.
                                case 4000:
                                    new QAlertDialog(OrderDetialActivity.this,"提示", "订单支付失败。请确认是否安装了支付所需app；请确认网络是否畅通。如果不存在以上问题，请联系客服。","","确定",null);
                                    break;
                                // Every other code, whatever the client result was, goes to a
                                // server-side payment check. The loading dialog stays up until
                                // that check finishes.
                                default:
                                    loadDialog.showWithText("正在验证订单支付情况...");
                                    checkOrderIsPay();
                                    break;
                            }
                        }
                    });
                }else
                {
                    QToast.makeText(OrderDetialActivity.this,msg,2000).show();
                    if(code == 9)
                    {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    private void wxPay()
    {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","user");
        params.put("a","ordersm");
        // Unlike the Alipay and status requests, this one sends the id from the loaded order and
        // not the id from the intent extras.
        params.put("id",mOrder.getId());
        params.put("mail",yj_num);

        loadDialog.showWithText("正在发起支付请求...");
        NetWorkUtils.Post(HTTP_TAG_PAYSM,params,new TypeToken<HttpResult<String>>(){},new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                loadDialog.dismiss();
                if(code == 1)
                {
                    String tips = "您的订单已生效,订单编号" + mOrder.getNumber() + "," + "请保存通讯畅通!(温馨提示:下单数据与货物实际情况不符时,我们将按货物实际情况收取费用,亲知悉!)";
                    new QAlertDialog(OrderDetialActivity.this,"提示", tips,"确定","",new QAlertDialog.QAlertDialogListener() {
                        @Override
                        public void clickOk() {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", index);
                            intent.putExtras(bundle);
                            // Result code 1 with the original index lets the caller find which
                            // list entry this order came from.
                            setResult(1, intent);

                            finish();
                        }
                    });
                }else
                {
                    QToast.makeText(OrderDetialActivity.this,msg,2000).show();
                    if(code == 9)
                    {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    private void checkOrderIsPay()
    {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","user");
        params.put("a","orderispaybyid");
        params.put("id",id);

        NetWorkUtils.Post(HTTP_TAG_CHECK_ORDER,params,new TypeToken<HttpResult<String>>(){},new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                // A non-1 code stops the polling at once. It dismisses the loading dialog and
                // shows the server message.
                if(code == 1)
                {
                    // A data value of "0" means not yet paid. Any other value is taken as paid.
                    if(data.equals("0"))
                    {
                        // The first check runs with a count of 0, and each unpaid answer below 3
                        // schedules another check one second later. The calls run at counts 0, 1,
                        // 2 and 3, so there are at most four checks before the failure toast.
                        if(checkPayNum < 3)
                        {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrderIsPay();
                                }
                            }, 1000);
                            // The counter is increased after scheduling, but the retry only runs
                            // after the delay, so it always sees the updated count.
                            checkPayNum ++;
                        }else
                        {
                            // After three retries that still show the order unpaid, polling stops
                            // and the user sees a failure toast.
                            loadDialog.dismiss();
                            QToast.makeText(OrderDetialActivity.this,"订单支付失败",2000).show();
                        }
                    }else
                    {
                        // On a paid answer the loading dialog is dismissed and the same
                        // confirmation text as the WeChat path is built. Only its wording differs
                        // slightly.
                        loadDialog.dismiss();
                        String tips = "您的订单已生效,订单编号" + mOrder.getNumber() + "," + "请保持通讯畅通!(温馨提示:下单数据与货物实际情况不符时,我们将按货物实际情况收取费用,亲知悉!)";
                        new QAlertDialog(OrderDetialActivity.this,"提示", tips,"确定","",new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", index);
                                intent.putExtras(bundle);
                                // Returns the same result code 1 and index as wxPay, so the caller
                                // handles both payment paths the same way.
                                setResult(1, intent);

                                finish();
                            }
                        });
                    }
                }else
                {
                    loadDialog.dismiss();
                    QToast.makeText(OrderDetialActivity.this,msg,2000).show();
                    if(code == 9)
                    {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

}
