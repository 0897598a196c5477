/*
 * Loads an existing order by the id passed in the launching intent, fills this screen's fields and
 * price labels with it, and lets the user pick invoice options and one of two payment methods.
 * Control runs from onCreate through initView to getOrderInfo, whose response replaces mOrder. The
 * commit button then calls aliPay or wxPay. After the Alipay client returns, checkOrderIsPay asks
 * the server for the order status and re-polls through mHandler, counting attempts in checkPayNum.
 * mOrder, yj_num and loadDialog are shared by these steps, and onDestroy cancels the tagged
 * requests and any pending re-checks.
 */
package com.velreren.shifang.Activity.HomePage.RecordOrder;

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

import java.util.HashMap;

/**
 * Listens for its own clicks and checkbox changes, and as an ActivityFinishListener it can be
 * finished through InterFaceManager's finish list.
 */
public class RecordOverActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActivityFinishListener {

    private Toolbar tb_toolbar;
    // 自定义Toolbar
    private ImageView ab_back;
    private TextView ab_title;
    // 自定义加载框
    private QLoadDialog loadDialog;
    // Editext
    private EditText et_companyname, et_bulk, et_weight, et_num, et_mark, et_contacts, et_contacts_tel, et_urgentcontacts,
            et_urgentcontacts_tel, et_address_get, et_address_in, et_in_num, et_des;
    // RadioGroup
    private RadioGroup rg_mark, rg_way;
    // RadioButton
    private RadioButton rb_mark1, rb_mark2, rg_way1, rg_way2, rg_way3;
    // Spinner
    private Spinner sp_date1, sp_date2;
    // TextView
    private TextView tv_press_ok, tv_press_fail, tv_press_fenhuo,
            tv_press_yuanchen, tv_press_jinmen, tv_press_jincang, tv_press_ok_big, tv_press_fail_big;
    // CheckBox开票
    private CheckBox cb_bill, cb_invoice;
    // Button确认
    private Button btn_commit;
    // CheckBox 支付方式
    private CheckBox cb_zfb, cb_wx;

    // 当前订单
    private Order mOrder;

    // 请求TAG
    private final String HTTP_TAG_GET_ORDER = "HTTP_TAG_GET_ORDER", HTTP_TAG_ALIPAY = "HTTP_TAG_ALIPAY",
                          HTTP_TAG_CHECK_ORDER = "HTTP_TAG_CHECK_ORDER", HTTP_TAG_PAYSM = "HTTP_TAG_PAYSM";
    /**
     * Sent as the "mail" parameter: "" when neither invoice box is checked, "0" for cb_bill only,
     * "1" for cb_invoice only, "2" for both.
     */
    private String yj_num = "" ; // 判断哪个复选框被选中
    /**
     * aliPay resets this to 0. Each unpaid result under 3 schedules one more check and adds one,
     * so one payment makes at most four status requests: the first, then retries at counts 0, 1
     * and 2.
     */
    private int checkPayNum = 0 ;  // 验证订单的次数
    /**
     * Runs the delayed status re-checks; onDestroy clears its queue so no check runs after the
     * screen is gone.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordover);

        // Registered here and removed in onDestroy, so the finish list only holds this activity
        // while it exists.
        InterFaceManager.addToFinishList(RecordOverActivity.this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(RecordOverActivity.this);
        // Each of the four request tags used in this class is cancelled, covering the order fetch,
        // both payment requests and the status check.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_ORDER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_ALIPAY);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_CHECK_ORDER);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_PAYSM);
        // A null token removes every posted callback, which stops a status poll that is waiting
        // for its next run.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // 确认
                if (!cb_zfb.isChecked() && !cb_wx.isChecked()) QToast.makeText(RecordOverActivity.this, "请选择支付方式", 2000).show();
                else {
                    // Reset on every click so the invoice choice from an earlier attempt can't
                    // carry over. With both boxes checked, the three checks set "0", then "1",
                    // then "2", and the last one wins.
                    yj_num = "" ;
                    if(cb_bill.isChecked()) yj_num = "0" ; // 开票
                    if(cb_invoice.isChecked()) yj_num = "1" ; // 发票
                    if(cb_bill.isChecked() && cb_invoice.isChecked()) yj_num = "2" ; // 都有
                    // onCheckedChanged unchecks the other box whenever one is checked, so at most
                    // one of these two calls runs.
                    if (cb_zfb.isChecked()) aliPay();
                    if (cb_wx.isChecked()) wxPay();
                }
                break;
            // Leaving from the toolbar asks for confirmation first, because the order is still
            // unpaid at this point.
            case R.id.ab_back:
                // 返回
                new QAlertDialog(RecordOverActivity.this, "提示", "订单未支付,确定退出吗?", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                    @Override
                    public void clickOk() {
                        InterFaceManager.goBackTo(0);
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Makes the two payment boxes behave like radio buttons. Unchecking one leaves the other
        // as it is, so both can end up unchecked, and onClick rejects that case.
        switch (buttonView.getId()){
            case R.id.cb_zfb:
                if(isChecked) cb_wx.setChecked(false);
                break;
            case R.id.cb_wx:
                if(isChecked) cb_zfb.setChecked(false);
                break;
        }
    }

    /**
     * Called through the finish list; it only closes this activity.
     */
    @Override
    public void GameOver() {
        finish();
    }

    //监听物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new QAlertDialog(RecordOverActivity.this, "提示", "订单未支付,确定退出吗?", "确定", "取消", new QAlertDialog.QAlertDialogListener() {
                @Override
                public void clickOk() {
                    InterFaceManager.goBackTo(0);
                }
            }).show();
            // super is not called for BACK, so the default back handling never runs. The screen
            // closes only if the user confirms in the dialog.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 初始化控件
    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        // Must run before initCustomActionBar, which reads getSupportActionBar() and would get
        // null without a toolbar set.
        setSupportActionBar(tb_toolbar);

        initCustomActionBar();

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
        // 建立sp1适配器并设置
        ArrayAdapter<CharSequence> sp_adapater1 = ArrayAdapter.createFromResource(RecordOverActivity.this, R.array.date1, android.R.layout.simple_spinner_item);
        // 建立sp2适配器并设置
        ArrayAdapter<CharSequence> sp_adapater2 = ArrayAdapter.createFromResource(RecordOverActivity.this, R.array.date2, android.R.layout.simple_spinner_item);
        // 设置spinner下拉样式
        sp_adapater1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_adapater2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // getOrderInfo selects items by position, so the order of the date1 and date2 arrays
        // decides what each index means.
        sp_date1.setAdapter(sp_adapater1);
        sp_date2.setAdapter(sp_adapater2);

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

        cb_bill = (CheckBox) findViewById(R.id.cb_bill);
        cb_invoice = (CheckBox) findViewById(R.id.cb_invoice);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        // The commit button and the back icon share this class's onClick, which tells them apart
        // by view id.
        btn_commit.setOnClickListener(this);

        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        cb_zfb.setOnCheckedChangeListener(this);
        cb_wx = (CheckBox) findViewById(R.id.cb_wx);
        cb_wx.setOnCheckedChangeListener(this);


        // Gives mOrder a non-null value before the fetch completes; a successful response replaces
        // it.
        mOrder = new Order();

        // Must be created before getOrderInfo, which shows this dialog right away.
        loadDialog = new QLoadDialog(this);

        // 获取订单信息
        getOrderInfo();

    }

    /**
     * 替换默认ActionBar
     */
    private void initCustomActionBar() {
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        // The custom layout replaces the default title, so the back icon and title are looked up
        // inside it.
        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("确认");
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo() {
        String order_id = "";
        try {
            // With no extras, getExtras returns null and the next line throws. The catch then
            // shows a toast, navigates away and returns before any request is sent.
            Bundle data = this.getIntent().getExtras();
            order_id = data.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
            QToast.makeText(RecordOverActivity.this, "订单错误,请重新提交", 3000).show();
            InterFaceManager.goBackTo(0);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "orderbyid");
        params.put("id", order_id);

        TypeToken<HttpResult<Order>> typeToken = new TypeToken<HttpResult<Order>>() {
        };
        loadDialog.showWithText("初始化订单中...");
        // Code 1 with data fills the form. Any other code shows the server message, and code 9
        // also calls InterFaceManager.callFinish.
        NetWorkUtils.Post(HTTP_TAG_GET_ORDER, params, typeToken, new NetResponseListener<Order>() {
            @Override
            public void onResponse(int code, String msg, Order data) {
                loadDialog.dismiss();
                if (code == 1) {
                    if(data != null){
                        mOrder = data ;
                        et_companyname.setText(mOrder.getCompany());
                        et_bulk.setText(mOrder.getVolume());
                        et_weight.setText(mOrder.getWeight());
                        et_num.setText(""+mOrder.getNum()); // 产品数目
                        // A mark of 1 selects the first button with an empty code field. Any other
                        // value selects the second button and shows the number, so mark 5 gives
                        // rb_mark2 and "5".
                        if(mOrder.getMark() == 1) { // 代码
                            rb_mark1.setChecked(true);
                            rb_mark2.setChecked(false);
                            et_mark.setText(""); // 地址代码
                        } else {
                            rb_mark1.setChecked(false);
                            rb_mark2.setChecked(true);
                            et_mark.setText(""+mOrder.getMark()); // 地址代码
                        }
                        et_contacts.setText(mOrder.getMan()); // 联系人
                        et_contacts_tel.setText(mOrder.getTel());  // 联系人电话
                        et_urgentcontacts.setText(mOrder.getMan2());//紧急联系人
                        et_urgentcontacts_tel.setText(mOrder.getTel2());//紧急联系人电话
                        et_address_get.setText(mOrder.getThaddresstxt()); //提货地址

                        // 下单时间(秒)与提货日期为同一天时选第一项
                        long order_time = Long.valueOf(mOrder.getTime()) * 1000L;
                        // The order time is in seconds, so it is multiplied by 1000 before
                        // formatting; a time of 120 becomes 120000 ms. When the formatted date
                        // equals the pickup day, date item 0 is selected, otherwise item 1.
                        if(CommonUtils.TimeMillisToDate1(order_time).equals(mOrder.getThday())){
                            sp_date1.setSelection(0); // 选择时间
                        } else sp_date1.setSelection(1);
                        // The pickup time slot is 1-based while spinner positions start at 0, so a
                        // slot of 1 selects position 0.
                        sp_date2.setSelection(mOrder.getThtime2()-1); // 时间-1
                        et_address_in.setText(mOrder.getJcaddresstxt()); //进仓地址
                        // Mode 0 checks the first button and 1 the second. Any other value,
                        // including unexpected ones, falls through to the third.
                        if(mOrder.getMode() == 0) { // 进仓方式
                            rg_way1.setChecked(true);
                            rg_way2.setChecked(false);
                            rg_way3.setChecked(false);
                        } else if (mOrder.getMode() == 1) {
                            rg_way1.setChecked(false);
                            rg_way2.setChecked(true);
                            rg_way3.setChecked(false);
                        } else {
                            rg_way1.setChecked(false);
                            rg_way2.setChecked(false);
                            rg_way3.setChecked(true);
                        }
                        et_in_num.setText(mOrder.getJcnumber()); // 进仓编号
                        et_des.setText(mOrder.getInfo()); // 描述
                        // Amounts are shown as the server returns them, with only a currency sign
                        // in front and no formatting.
                        tv_press_ok.setText("￥"+mOrder.getMoneymin());
                        tv_press_fail.setText("￥"+mOrder.getMoneybz());
                        tv_press_fenhuo.setText("￥"+mOrder.getMoney_fh());
                        tv_press_yuanchen.setText("￥"+mOrder.getMoney_yc());
                        tv_press_jinmen.setText("￥"+mOrder.getMoney_jm());
                        tv_press_jincang.setText("￥"+mOrder.getMoney_jc());
                        tv_press_ok_big.setText("￥"+mOrder.getRealmoney());
                        tv_press_fail_big.setText("￥"+mOrder.getMoney());
                    }
                } else {
                    QToast.makeText(RecordOverActivity.this, msg, 2000).show();
                    if (code == 9) InterFaceManager.callFinish();
                }
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "index");
        params.put("a", "alipayiosorder");
        // The id comes from the order loaded in getOrderInfo, and yj_num was set in onClick just
        // before this call.
        params.put("id", mOrder.getId());
        params.put("mail", yj_num);
        // Resetting here gives each new Alipay attempt the full set of status retries, even after
        // an earlier attempt used them up.
        checkPayNum = 0 ;
        TypeToken<HttpResult<String>> typeToken = new TypeToken<HttpResult<String>>() {
        };
        loadDialog.showWithText("正在发起支付请求...");
        NetWorkUtils.Post(HTTP_TAG_ALIPAY, params, typeToken, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                loadDialog.dismiss();
                if (code == 1) {
                    // 调用支付函数
                    PayUtils.Alipay(RecordOverActivity.this, data, new PayUtils.AlipayListener() {
                        @Override
                        public void callback(int code) {
                            // Only result 4000 is treated as an outright failure. Every other
                            // result is checked against the server, so the server's status decides
                            // success, not the client's result code.
                            if(code == 4000){
                                new QAlertDialog(RecordOverActivity.this, "提示", "订单支付失败。请确认是否安装了支付所需app；请确认网络是否畅通。如果不存在以上问题，请联系客服。", "", "确定", null).show();
                            } else {
                                // The loading dialog was dismissed when the order response arrived
                                // and is shown again here. It stays up until checkOrderIsPay ends
                                // with a result or an error.
                                loadDialog.showWithText("正在验证订单支付情况...");
                                checkOrderIsPay(); // 验证订单支付情况
                            }
                        }
                    });
                } else {
                    QToast.makeText(RecordOverActivity.this, msg, 2000).show();
                    if (code == 9) InterFaceManager.callFinish();
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "ordersm");
        // Unlike aliPay, this path has no client payment step and no status polling.
        params.put("id", mOrder.getId());
        params.put("mail", yj_num);
        TypeToken<HttpResult<String>> typeToken = new TypeToken<HttpResult<String>>() {
        };
        loadDialog.showWithText("正在发起支付请求...");
        NetWorkUtils.Post(HTTP_TAG_PAYSM, params, typeToken, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                loadDialog.dismiss();
                // A code 1 reply is taken to mean the order is in effect, and the dialog with the
                // order number leads back through goBackTo(0).
                if (code == 1) {
                    String tips = "您的订单已生效,订单编号" + mOrder.getNumber() + ",请保存通讯畅通!(温馨提示:下单数据与货物实际情况不符时,我们将按货物实际情况收取费用,亲知悉!)";
                    new QAlertDialog(RecordOverActivity.this, "提示", tips, "确定", "", new QAlertDialog.QAlertDialogListener() {
                        @Override
                        public void clickOk() {
                            InterFaceManager.goBackTo(0);
                        }
                    }).show();
                } else {
                    QToast.makeText(RecordOverActivity.this, msg, 2000).show();
                    if (code == 9) InterFaceManager.callFinish();
                }
            }
        });
    }

    /**
     * 验证订单支付情况
     */
    private void checkOrderIsPay(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "orderispaybyid");
        params.put("id", mOrder.getId());
        TypeToken<HttpResult<String>> typeToken = new TypeToken<HttpResult<String>>() {
        };
        // Each call sends one request. Retries come from the delayed re-post below, not from a
        // loop, so every attempt waits for the previous response.
        NetWorkUtils.Post(HTTP_TAG_CHECK_ORDER, params, typeToken, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == 1) {
                    // "0" means unpaid, as the retry comment below says. Any other value counts as
                    // paid and shows the confirmation dialog.
                    if(data.equals("0")){
                        // checkPayNum is increased after posting, so the retry scheduled at counts
                        // 0, 1 and 2 runs, and the fourth unpaid result, at count 3, reports
                        // failure.
                        if(checkPayNum < 3) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOrderIsPay(); // 未支付时一秒后重新验证
                                }
                            }, 1000);
                            checkPayNum ++ ;
                        } else {
                            loadDialog.dismiss();
                            QToast.makeText(RecordOverActivity.this, "订单支付失败", 2000).show();
                        }
                    } else {
                        loadDialog.dismiss();
                        String tips = "您的订单已生效,订单编号" + mOrder.getNumber() + ",请保持通讯畅通!(温馨提示:下单数据与货物实际情况不符时,我们将按货物实际情况收取费用,亲知悉!)";
                        new QAlertDialog(RecordOverActivity.this, "提示", tips, "确定", "", new QAlertDialog.QAlertDialogListener() {
                            @Override
                            public void clickOk() {
                                InterFaceManager.goBackTo(0);
                            }
                        }).show();
                    }
                } else {
                    // On a server error the polling stops and the loading dialog shown before the
                    // first check is closed.
                    loadDialog.dismiss();
                    QToast.makeText(RecordOverActivity.this, msg, 2000).show();
                    if (code == 9) InterFaceManager.callFinish();
                }
            }
        }) ;
    }
}
