/*
 * Lists account settings. Each row opens a screen to change the name, password, phone or the zfb
 * account, and a label shows the stored phone number masked. onCreate calls initView before
 * setViewUp because setViewUp sets listeners on fields that initView assigns. The screen is on
 * InterFaceManager's finish list from onCreate to onDestroy, and GameOver closes it.
 */
package com.velreren.shifang.Activity.PersonalCenter.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.shifang.Activity.Login.Update.ChangePasswordActivity;
import com.velreren.shifang.Activity.Login.Update.CheckOldPhoneActivity;
import com.velreren.shifang.Activity.Login.Update.UpdateNameActivity;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.SPManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    private ImageView ab_back;
    private TextView ab_title;
    private Toolbar tb_toolbar;

    private PercentRelativeLayout prl_change_name, prl_change_pass, prl_change_phone, prl_change_zfb;
    
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        InterFaceManager.addToFinishList(this);
        initView();
        setViewUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        InterFaceManager.removeFromFinishList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume, so the label reflects changes made on the screens opened from
        // here. It keeps characters 0 to 2 and 7 to 10, so 12345678901 becomes 123****8901. The
        // stored phone needs at least 11 characters, or substring throws.
        tv_phone.setText(SPManager.getPhone().substring(0,3)+"****"+SPManager.getPhone().substring(7,11));
    }

    @Override
    public void GameOver() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.prl_change_name: {
                Intent intent = new Intent(this, UpdateNameActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.prl_change_pass: {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            }
            // The phone row opens CheckOldPhoneActivity.
            case R.id.prl_change_phone: {
                Intent intent = new Intent(this, CheckOldPhoneActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.prl_change_zfb:{
                Intent intent = new Intent(this, ChangeZfbActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds the toolbar before initCustomActionBar uses it, then the four rows and the phone
     * label; the row listeners are set later in setViewUp.
     */
    public void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initCustomActionBar();

        prl_change_name = (PercentRelativeLayout) findViewById(R.id.prl_change_name);
        prl_change_pass = (PercentRelativeLayout) findViewById(R.id.prl_change_pass);
        prl_change_phone = (PercentRelativeLayout) findViewById(R.id.prl_change_phone);
        prl_change_zfb = (PercentRelativeLayout) findViewById(R.id.prl_change_zfb);

        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    /**
     * Installs view_actionbar as the toolbar's custom view, sends its back icon to onClick and
     * sets the title.
     */
    public void initCustomActionBar() {
        setSupportActionBar(tb_toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("账号管理");
    }
    /**
     * Sends all four row clicks to onClick; the back icon is wired separately in
     * initCustomActionBar.
     */
    public void setViewUp(){   
        prl_change_name.setOnClickListener(this);
        prl_change_pass.setOnClickListener(this);
        prl_change_phone.setOnClickListener(this);   
        prl_change_zfb.setOnClickListener(this);
    }
}
