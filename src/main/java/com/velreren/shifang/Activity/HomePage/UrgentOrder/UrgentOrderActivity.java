/*
 * A quick-request form for a logged-in user: the user enters a name and a phone number and posts
 * them to the server, or confirms a dialog to phone the customer-service number held in SPManager.
 * initView builds the toolbar and custom action bar, binds the views and registers this activity
 * as the click listener. onClick then routes each tap by view id. The submit Post is tagged with
 * HTTP_TAG_GET_URGENT, and onDestroy cancels that same tag. loadDialog is shown before the Post
 * and is dismissed when the response arrives.
 */
package com.velreren.shifang.Activity.HomePage.UrgentOrder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.CustomView.QAlertDialog;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.HashMap;

public class UrgentOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private PercentRelativeLayout tv_telphone;//客服电话
    private TextView tv_tel;
    private EditText et_name;
    private EditText et_phomenum;
    private Button btn_commit;

    /**
     * The same tag goes to NetWorkUtils.Post in onClick and to cancelPendingRequests in onDestroy,
     * so onDestroy cancels only this screen's submit.
     */
    private final String HTTP_TAG_GET_URGENT = "HTTP_TAG_GET_URGENT";
    /**
     * Created in initView, so any click that reaches btn_commit finds it ready.
     */
    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgentorder);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_URGENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ab_back:
                finish();
                break;
            case R.id.tv_telphone:
                // Nothing is dialed until the user confirms. Only clickOk is overridden, so the
                // cancel button just closes the dialog.
                new QAlertDialog(this, "提示", "您确定拨打客服电话吗?","确定","取消",new QAlertDialog.QAlertDialogListener() {
                    @Override
                    public void clickOk() {
                        Intent intent = new Intent();
                        // ACTION_CALL starts the call directly rather than opening the dialer. On
                        // Android this needs the CALL_PHONE permission.
                        intent.setAction(Intent.ACTION_CALL);
                        String url = "tel://"+SPManager.getKfTel();
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }).show();
                break;
            case R.id.btn_commit:
                // A user who is not logged in is sent to LoginActivity with a plain startActivity,
                // so this form stays open underneath. After logging in the user returns here and
                // must tap submit again.
                if(SPManager.isLogin()){
                    String name = et_name.getText().toString().trim();
                    String phone = et_phomenum.getText().toString().trim();
                    // Both inputs are trimmed first, so a field holding only spaces counts as
                    // empty.
                    if(CommonUtils.isEmpty(name)||CommonUtils.isEmpty(phone)){
                        QToast.makeText(this,"请填写完整",2500).show();
                    }else {
                        // The length is the only check on the phone number: "1234567" (7 chars) is
                        // rejected and "12345678" is accepted. No digit check is made here.
                        if(phone.length()<8){
                            QToast.makeText(this,"请填写正确的联系电话",2500).show();
                        }else {
                            HashMap<String,String> params = new HashMap<String, String>();
                            params.put("c","index");
                            params.put("a","need");
                            params.put("name",name);
                            params.put("tel",phone);
                            // The dialog is dismissed at the start of the response callback,
                            // whether the request succeeded or failed.
                            loadDialog.show();
                            NetWorkUtils.Post(HTTP_TAG_GET_URGENT, params, new TypeToken<HttpResult<String>>(){}, new NetResponseListener<String>() {
                                @Override
                                public void onResponse(int errno, String errmsg, String data) {
                                    loadDialog.dismiss();
                                    // errno 1 is success: a longer toast appears and the form
                                    // closes. Any other value shows the server's errmsg and leaves
                                    // the inputs in place for a retry.
                                    if(errno==1){
                                        QToast.makeText(UrgentOrderActivity.this,"提交成功,客服稍后会与您联系,请保存通讯畅通",5000).show();
                                        finish();
                                    }else {
                                        QToast.makeText(UrgentOrderActivity.this,errmsg,2000).show();
                                    }
                                }
                            });
                        }
                    }
                }else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }




    /**
     * setSupportActionBar must run before initCustomActionBar, because that method reads
     * getSupportActionBar() and configures it.
     */
    private void initView(){
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();
        tv_telphone = (PercentRelativeLayout) findViewById(R.id.tv_telphone);
        tv_telphone.setOnClickListener(this);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phomenum = (EditText) findViewById(R.id.et_phomenum);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        loadDialog = new QLoadDialog(this);
        // When no service number is stored, tv_tel keeps whatever text the layout gives it.
        if(!CommonUtils.isEmpty(SPManager.getKfTel())){
            tv_tel.setText(SPManager.getKfTel());
        }
    }

    /**
     * Swaps the default bar content for the view_actionbar layout. ab_back and ab_title are found
     * inside that custom view, not in the activity layout.
     */
    private void initCustomActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("绿色通道");
    }
}
