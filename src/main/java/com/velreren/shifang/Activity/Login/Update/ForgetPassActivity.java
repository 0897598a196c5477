/*
 * Entry screen of the forgotten-password flow. It checks the typed number's format, posts it to
 * login/checktel, and on code 1 opens SetNewPasswordActivity with the number, expecting a result.
 * When that screen reports success with result 1, onActivityResult closes this one too, so both
 * screens leave the stack together. The single tagged request is cancelled in onDestroy.
 */
package com.velreren.shifang.Activity.Login.Update;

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

/**
 * @Description: 忘记密码 --- 验证手机
 */

public class ForgetPassActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;

    private TextView tv_country , tv_country_text;
    private EditText et_phone;
    private Button btn_commit;

    private QLoadDialog loadDialog;

    /**
     * The same tag is used to post the check and to cancel it in onDestroy.
     */
    private final String HTTP_TAG_QUICK_CHECKTEL = "HTTP_TAG_QUICK_CHECKTEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_QUICK_CHECKTEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 14 is the one started in CheckTel. SetNewPasswordActivity calls setResult(1)
        // only after a successful reset, so any other result, such as the canceled result from
        // pressing back, leaves this screen open.
        if (requestCode == 14 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The submit button's only work is CheckTel, which validates the input before any
            // request is sent.
            case R.id.btn_commit:
                CheckTel();
                break;
            case R.id.ab_back:
                finish();
                break;
        }
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);

        setSupportActionBar(tb_toolbar);
        initCustomActionBar();

        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_country_text = (TextView) findViewById(R.id.tv_country_text);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        tv_country.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        loadDialog = new QLoadDialog(this);
    }

    private void initCustomActionBar(){
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);

        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("忘记密码");
    }

    private void CheckTel(){

        // The number is taken untrimmed here; SetNewPasswordActivity trims the extra it receives.
        final String phone =  et_phone.getText().toString();

        // A failed format check shows a toast and sends nothing.
        if (!CommonUtils.checkInputFormat(phone,1)) {
            QToast.makeText(this , "请填写正确的手机号码" , 2000).show();
            return;
        }

        HashMap<String , String> params = new HashMap<>();
        params.put("c" , "login");
        params.put("a" , "checktel");
        // Only the number is sent; the server's reply code decides whether the flow may continue.
        params.put("tel" , phone);

        loadDialog.show();
        NetWorkUtils.Post(HTTP_TAG_QUICK_CHECKTEL, params, new TypeToken<HttpResult<String>>() {
                },
                new NetResponseListener<String>() {
                    @Override
                    public void onResponse(int code, String msg, String data) {
                        loadDialog.dismiss();
                        if (code == 1) {

                            // The number goes along as the "phone" extra, which
                            // SetNewPasswordActivity requires in order to request the code and
                            // reset the password.
                            Intent intent = new Intent(ForgetPassActivity.this ,SetNewPasswordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("phone" , phone);
                            intent.putExtras(bundle);
                            // Started for a result under request code 14 so that onActivityResult
                            // can recognise the reply.
                            startActivityForResult(intent , 14);

                        } else {
                            // Any other code shows the server's own message and keeps this screen
                            // open for another try.
                            QToast.makeText(ForgetPassActivity.this, msg, 2000).show();
                        }
                    }
                });
    }
}
