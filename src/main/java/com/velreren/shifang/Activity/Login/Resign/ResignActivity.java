/*
 * Step one of quick registration. It posts the phone number and an optional invite code. On
 * success it opens SetPasswordActivity for result 11, passing both values along. When that step
 * returns 1, this screen sets result 1 and finishes, which lets LoginActivity, waiting on request
 * 12, close as well. The Post is tagged with HTTP_TAG_QUICK_REGISTER, and onDestroy cancels that
 * tag.
 */
package com.velreren.shifang.Activity.Login.Resign;

import android.content.Intent;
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
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import java.util.HashMap;

public class ResignActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private TextView tv_country;
    private TextView tv_country_text;
    private EditText et_phone;
    private EditText et_yaoqing;
    private Button btn_commit;
    private TextView tv_agreement;

    /**
     * The same tag is passed to Post in quickRegister and to cancelPendingRequests in onDestroy.
     */
    private final String HTTP_TAG_QUICK_REGISTER = "HTTP_TAG_QUICK_REGISTER";
    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resign);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_QUICK_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code from quickRegister. Result 1 is passed on to this activity's own
        // caller before finishing, so the chain of registration screens closes back through
        // LoginActivity.
        if(requestCode==11){
            if(resultCode==1){
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ab_back:
                finish();
                break;
            case R.id.btn_commit:
                quickRegister();
                break;
        }
    }

    private void initView(){
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_country_text = (TextView) findViewById(R.id.tv_country_text);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_yaoqing = (EditText) findViewById(R.id.et_yaoqing);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_country.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        loadDialog = new QLoadDialog(this);
    }

    private void initCustomActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("用户注册");
    }

    private void quickRegister(){
        // Declared final so the response listener can capture them and put them in the extras for
        // the next step.
        final String phone = et_phone.getText().toString().trim();
        final String yaoqing = et_yaoqing.getText().toString().trim();
        // Only the phone number goes through format rule 1. The invite code is not checked and is
        // sent even when it is empty.
        if(!CommonUtils.checkInputFormat(phone,1)){
            QToast.makeText(this,"请填写正确的手机号码",2000).show();
        }else {
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("c","login");
            params.put("a","reg");
            params.put("tel",phone);
            // The invite code travels under the key "vip".
            params.put("vip",yaoqing);
            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_QUICK_REGISTER, params, new TypeToken<HttpResult<String>>(){}, new NetResponseListener<String>(){
                @Override
                public void onResponse(int errno, String errmsg, String data) {
                    // Dismissed before branching, so the dialog closes on both success and
                    // failure.
                    loadDialog.dismiss();
                    if(errno==1){
                        // The extras use the keys "phone" and "yaoqing", which the password step
                        // reads.
                        Intent intent = new Intent(ResignActivity.this,SetPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone",phone);
                        bundle.putString("yaoqing",yaoqing);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,11);
                    }else {
                        // On failure the server's errmsg is shown and the user stays on this form.
                        QToast.makeText(ResignActivity.this,errmsg,2000).show();
                    }
                }
            });
        }
    }


}
