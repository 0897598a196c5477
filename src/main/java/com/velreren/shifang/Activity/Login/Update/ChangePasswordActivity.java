/*
 * Changes the login password through the server. The right-hand "完成" button validates the old
 * password and the two new entries, sends MD5 hashes of the old and new password, and on success
 * opens LoginActivity so the user signs in again. The activity stays in InterFaceManager's finish
 * list for its whole life, and callFinish is invoked after a successful change and on response
 * code 9. The tagged request is cancelled in onDestroy.
 */
package com.velreren.shifang.Activity.Login.Update;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.Login.LoginActivity;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    /**
     * The same tag is used to send the change request and to cancel it in onDestroy.
     */
    private final String HTTP_TAG_UPDATEPAS = "HTTP_TAG_UPDATEPAS";

    private Toolbar tb_toolbar;//ActionBar
    private ImageView ab_back; //返回
    private TextView ab_title; //标题
    private TextView ab_right; //右边文字

    private EditText et_oldPass;//旧密码
    private EditText et_newPass;//新密码
    private EditText et_newPass2;//再次输入密码

    private QLoadDialog loadDialog;//进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Registered here and removed in onDestroy, so the finish list does not hold this activity
        // after it is destroyed.
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_UPDATEPAS);
    }

    /**
     * Callback from ActivityFinishListener; it only finishes this screen.
     */
    @Override
    public void GameOver() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back://返回
                finish();
                break;
            case R.id.ab_right://确定
                String oldPass = et_oldPass.getText().toString();
                String newPass = et_newPass.getText().toString();
                String newPass2 = et_newPass2.getText().toString();
                // All three fields must pass checkInputFormat with type 2, and if any fails, a
                // single format message is shown. Only after that are the two new entries
                // compared.
                if (CommonUtils.checkInputFormat(oldPass, 2) && CommonUtils.checkInputFormat(newPass, 2) && CommonUtils.checkInputFormat(newPass2, 2)) {
                    // The comparison uses the untrimmed text, the same strings that are hashed
                    // below.
                    if (!newPass.equals(newPass2)) {
                        QToast.makeText(this, "新密码与验证密码不一致", 2000).show();
                        return;
                    }
                } else {
                    QToast.makeText(this, "密码格式或长度不正确", 2000).show();
                    return;
                }

                /*修改密码*/
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("c", "user");
                params.put("a", "editpwd");
                // The plain passwords never go into params; each is reduced to its MD5 hash first.
                params.put("oldpwd", CommonUtils.getMD5(oldPass));
                params.put("newpwd", CommonUtils.getMD5(newPass));

                loadDialog.show();
                NetWorkUtils.Post(HTTP_TAG_UPDATEPAS, params, new TypeToken<HttpResult<String>>() {
                }, new NetResponseListener<String>() {
                    @Override
                    public void onResponse(int code, String msg, String data) {
                        loadDialog.dismiss();
                        if (code == 1) {
                            QToast.makeText(ChangePasswordActivity.this, "修改成功,请重新登陆", 3000).show();
                            // LoginActivity is started before callFinish, so the new login screen
                            // is already launched when the registered screens are asked to finish.
                            Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            InterFaceManager.callFinish();
                        } else {
                            QToast.makeText(ChangePasswordActivity.this, msg, 2000).show();
                            // Code 9 shows the server message and then also calls callFinish, as
                            // on success but without opening LoginActivity.
                            if (code == 9) {
                                InterFaceManager.callFinish();
                            }
                        }
                    }
                });
                break;
        }
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();

        et_oldPass = (EditText) findViewById(R.id.et_oldPass);
        et_newPass = (EditText) findViewById(R.id.et_newPass);
        et_newPass2 = (EditText) findViewById(R.id.et_newPass2);

        // loadDialog is created here, before any click can reach the request code that shows it.
        loadDialog = new QLoadDialog(this);
    }

    private void initCustomActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("修改登录密码");

        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }

}
