/*
 * Shows the about screen. The QR code row opens QrCodeActivity, and the introduction and negotiate
 * rows open InfoActivity. The share row fetches share text and a url from the server and opens a
 * ShareDialog with them. initView must run before any click, since through initCustomActionBar it
 * builds the action bar and the load dialog, and it sets every row listener. The share request is
 * tagged so onDestroy can cancel it while pending.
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

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Bean.Share;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.Share.ShareDialog;
import com.velreren.shifang.Utils.Share.ShareInfo;
import com.velreren.shifang.Utils.Share.ShareUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.HashMap;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {
    private final String HTTP_TAG_GET_SHARE="HTTP_TAG_GET_SHARE";

    private QLoadDialog loadDialog;

    private ImageView ab_back;
    private TextView ab_title;
    private Toolbar tb_toolbar;

    private PercentRelativeLayout prl_qrcode, prl_app_introduce, prl_negotiate, prl_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Joins InterFaceManager's finish list; GameOver just finishes, and onDestroy leaves the
        // list.
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_SHARE);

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
            case R.id.prl_qrcode:
                Intent intentQr=new Intent(this,QrCodeActivity.class);
                startActivity(intentQr);
                break;
            // Both InfoActivity rows differ only in the "type" extra: 1 here, 2 for prl_negotiate.
            case R.id.prl_app_introduce: {
                Intent i = new Intent(this, InfoActivity.class);
                Bundle b = new Bundle();
                b.putInt("type", 1);
                i.putExtras(b);
                startActivity(i);
                break;
            }
            case R.id.prl_negotiate: {
                Intent i = new Intent(this, InfoActivity.class);
                Bundle b = new Bundle();
                b.putInt("type", 2);
                i.putExtras(b);
                startActivity(i);
                break;
            }
            case R.id.prl_share:
                getShareInfo();
                break;
            default:
                break;
        }
    }

    /**
     * tb_toolbar must be found before initCustomActionBar, which passes it to setSupportActionBar.
     */
    public void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initCustomActionBar();

        prl_qrcode = (PercentRelativeLayout) findViewById(R.id.prl_qrcode);
        prl_app_introduce = (PercentRelativeLayout) findViewById(R.id.prl_app_introduce);
        prl_negotiate = (PercentRelativeLayout) findViewById(R.id.prl_negotiate);
        prl_share = (PercentRelativeLayout) findViewById(R.id.prl_share);

        prl_qrcode.setOnClickListener(this);
        prl_app_introduce.setOnClickListener(this);
        prl_negotiate.setOnClickListener(this);
        prl_share.setOnClickListener(this);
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
        ab_title.setText("关于我们");

        // The load dialog is created here, not in initView, so getShareInfo needs this method to
        // have run.
        loadDialog=new QLoadDialog(this);
    }

    private void getShareInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("c", "index");
        map.put("a", "share");
        // c and a select the share action on the server; type is always sent as "0" from this
        // screen.
        map.put("type", "0");

        // Shown before the request and dismissed first thing in the response, whatever the code.
        loadDialog.show();

        NetWorkUtils.Post(HTTP_TAG_GET_SHARE, map, new TypeToken<HttpResult<Share>>() {
        }, new NetResponseListener<Share>() {
            @Override
            public void onResponse(int code, String msg, Share data) {
                loadDialog.dismiss();

                // On code 1, data supplies the title and url, the description is left empty and
                // the app icon is used. Any other code only shows msg.
                if (code == 1) {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle(data.getShare_txt());
                    shareInfo.setUrl(data.getShare_url());
                    shareInfo.setDescription("");
                    shareInfo.setIcon(R.drawable.icon);

                    ShareDialog shareDialog = new ShareDialog(AboutActivity.this, shareInfo, new ShareUtils.ShareListener() {
                        @Override
                        public void callback(int resultCode, int err) {
                            // err 0 counts as shared and any other value shows the failure toast;
                            // resultCode is not looked at.
                            if (err == 0) {
                                QToast.makeText(AboutActivity.this, "分享成功", 2000).show();
                            } else {
                                QToast.makeText(AboutActivity.this, "分享失败", 2000).show();
                            }
                        }
                    });
                    shareDialog.show();
                } else {
                    QToast.makeText(AboutActivity.this, msg, 2000).show();
                }
            }
        });
    }
}
