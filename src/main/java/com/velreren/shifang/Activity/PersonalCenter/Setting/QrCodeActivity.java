/*
 * Shows the user's QR code image, loaded with Glide from the value SPManager.getErCode returns,
 * under a custom toolbar titled "二维码". The activity joins InterFaceManager's finish list in
 * onCreate and leaves it in onDestroy, so GameOver can close it from elsewhere.
 */
package com.velreren.shifang.Activity.PersonalCenter.Setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.SPManager;

public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private ImageView iv_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        //添加到接口总管进行管理
        InterFaceManager.addToFinishList(this);
        // initView sets up the toolbar first, then the QR image.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
    }

    @Override
    public void GameOver() {
        finish();
    }


    public void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        // tb_toolbar must be assigned before this call, because initCustomActionBar passes it to
        // setSupportActionBar.
        initCustomActionBar();

        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        // Whatever SPManager.getErCode returns is handed to Glide as the source, and the image is
        // loaded into iv_qrcode.
        Glide.with(this).load(SPManager.getErCode()).into(iv_qrcode);
    }

    public void initCustomActionBar() {

        setSupportActionBar(tb_toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);

        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("二维码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ab_back:
                this.finish();
                break;

        }

    }

}
