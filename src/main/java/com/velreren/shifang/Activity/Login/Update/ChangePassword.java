/*
 * Lets the user change the login password on a screen that makes no network call. The right-hand
 * "完成" button reads the old password and two new entries and stops with a toast if any of them is
 * empty. It then passes the old one to checkPass and compares the new pair. When both checks
 * succeed it calls SetPass with the new password and closes the screen; each failure shows its own
 * short toast and leaves the screen open.
 */
package com.velreren.shifang.Activity.Login.Update;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.shifang.R;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    private Toolbar tb_toolbar;//ActionBar
    private ImageView ab_back; //返回
    private TextView ab_title; //标题
    private TextView ab_right; //右边文字

    private EditText et_oldPass;
    private EditText et_newPass;
    private EditText et_newPass2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back://返回
                finish();
                break;
            // ab_right is clickable only because initCustomActionBar makes it visible and attaches
            // this listener.
            case R.id.ab_right://确定
                String oldPass = et_oldPass.getText().toString();
                String newPass = et_newPass.getText().toString();
                String newPass2 = et_newPass2.getText().toString();
                // Any one empty field is enough for the "empty password" toast; neither checkPass
                // nor the equality check is reached.
                if (oldPass==null||newPass==null||newPass2==null||oldPass.length()==0||newPass.length()==0||newPass2.length()==0) {
                    Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    if (checkPass(oldPass)) {
                        // The two new entries must match exactly, with no trimming, so a trailing
                        // space makes them differ.
                        if (newPass.equals(newPass2)) {
                            SetPass(newPass);
                            finish();
                        } else {
                            Toast.makeText(this,"两次密码不一致",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this,"密码输入错误",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        // setSupportActionBar has to come before initCustomActionBar, which attaches the custom
        // view to the action bar set here.
        initCustomActionBar();

        et_oldPass = (EditText) findViewById(R.id.et_oldPass);
        et_newPass = (EditText) findViewById(R.id.et_newPass);
        et_newPass2 = (EditText) findViewById(R.id.et_newPass2);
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
        // Made visible and labelled here so the shared custom bar offers a confirm button on this
        // screen.
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }

    /**
     * 检测密码
     */
    private boolean checkPass(String oldPass) {
        return true;
    }

    private void SetPass(String pass) {
        Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
    }
}
