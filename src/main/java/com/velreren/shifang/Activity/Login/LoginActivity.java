/*
 * Logs a user in with a phone number and password in two chained requests. login posts the MD5 of
 * the password together with the JPush registration ID and stores the session string it gets back.
 * getInfo then fetches the User and saves it, sets result 1 and closes the screen. One loadDialog
 * covers both requests, and onDestroy cancels both tags. Quick registration is opened for result
 * 12, and when it reports success this screen closes as well.
 */
package com.velreren.shifang.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Login.Resign.ResignActivity;
import com.velreren.shifang.Activity.Login.Update.ForgetPassActivity;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ab_back;
    private EditText ed_name;//用户名
    private EditText ed_pass;//密码
    private Button btn_commit;
    private Button btn_quickResign;
    private TextView tv_forgetPass;//忘记密码

    /**
     * There is one tag per request in the chain, and onDestroy cancels both.
     */
    private final String HTTP_TAG_GET_LOGIN = "HTTP_TAG_GET_LOGIN";
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";
    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_LOGIN);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12 is the request code used when ResignActivity is started. A result of 1 from that
        // chain means registration finished, so login closes too. Any other result leaves this
        // screen open.
        if(requestCode==12){//快速注册界面返回
            if(resultCode==1){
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
            case R.id.btn_qucikResign:
                Intent intent = new Intent(this, ResignActivity.class);
                startActivityForResult(intent,12);
                break;
            case R.id.btn_commit:
                String phone = ed_name.getText().toString().trim();
                String pass = ed_pass.getText().toString().trim();
                // Format rule 1 is applied to the phone number and rule 2 to the password;
                // CommonUtils defines both. The phone check runs first, so only one toast appears
                // per tap.
                if(!CommonUtils.checkInputFormat(phone,1)){
                    QToast.makeText(this,"请填写正确的手机号码",2000).show();
                }else if(!CommonUtils.checkInputFormat(pass,2)){
                    QToast.makeText(this,"请填写正确的密码",2000).show();
                }else {
                    // login reads the EditTexts again instead of taking these locals, and trims
                    // them the same way.
                    login();
                }
                break;
            case R.id.tv_forgetPass:
                Intent intent1 = new Intent(this, ForgetPassActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void initView(){
        initActionBar();
        ed_name = (EditText) findViewById(R.id.et_userName);
        ed_pass = (EditText) findViewById(R.id.et_userPass);
        tv_forgetPass = (TextView) findViewById(R.id.tv_forgetPass);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_quickResign = (Button) findViewById(R.id.btn_qucikResign);
        tv_forgetPass.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        btn_quickResign.setOnClickListener(this);
        loadDialog = new QLoadDialog(this);
    }

    /**
     * Unlike the other screens, the back arrow here comes straight from the activity layout; no
     * toolbar or custom action bar is set up.
     */
    private void initActionBar(){
        ab_back = (ImageView) findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
    }

    private void login(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","login");
        params.put("a","login");
        // Only the MD5 hash of the trimmed password is sent, never the plain text.
        params.put("pwd",CommonUtils.getMD5(ed_pass.getText().toString().trim()));
        params.put("tel",ed_name.getText().toString().trim());
        params.put("jpush_reg_id", JPushUtils.getRegistrationID(this));
        loadDialog.show();
        NetWorkUtils.Post(HTTP_TAG_GET_LOGIN, params, new TypeToken<HttpResult<String>>(){}, new NetResponseListener<String>(){
            @Override
            public void onResponse(int errno, String errmsg, String data) {
                // On success, data is the session string. It is stored before getInfo runs,
                // because the getInfo request carries only c and a and no credentials of its own.
                if(errno==1){
                    SPManager.setSession(data);
                    getInfo();
                }else {
                    // On success the dialog stays up and is dismissed in getInfo's callback, so it
                    // spans both requests.
                    loadDialog.dismiss();
                    QToast.makeText(LoginActivity.this,errmsg,2000).show();
                }
            }
        });
    }

    private void getInfo(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("c","user");
        params.put("a","info");
        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, new TypeToken<HttpResult<User>>(){}, new NetResponseListener<User>(){
            @Override
            public void onResponse(int errno, String errmsg, User data) {
                // This dismissal closes the dialog that login opened, whichever way the info
                // request ends.
                loadDialog.dismiss();
                if(errno==1){
                    SPManager.saveUser(data);
                    QToast.makeText(LoginActivity.this,"登陆成功",3000).show();
                    // Result 1 tells the caller that login fully succeeded.
                    setResult(1);
                    finish();
                }else {
                    // If the info fetch fails, the session stored by login is overwritten with an
                    // empty string, so the saved session does not outlive the failure.
                    SPManager.setSession("");
                    QToast.makeText(LoginActivity.this,errmsg,2000).show();
                }
            }
        });
    }
}
