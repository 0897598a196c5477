/*
 * Lets the user edit the stored withdrawal bank card: number, holder name and bank. The fields are
 * prefilled from SPManager when the screen opens. The toolbar's right "完成" action validates the
 * input, then change_bank posts it under HTTP_TAG_EDIT_BANK. Only when the server answers status 1
 * are the trimmed values written back to SPManager and the screen closed. The activity joins
 * InterFaceManager's finish list for its lifetime, so a server status 9 or another screen can
 * close it through GameOver.
 */
package com.velreren.shifang.Activity.PersonalCenter.Setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.InterFace.ActivityFinishListener;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.SPManager;

import java.util.HashMap;

public class ChangeZfbActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {


    ///网络访问tag

    private final String HTTP_TAG_EDIT_BANK = "HTTP_TAG_EDIT_BANK";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title, ab_right;

    /**
     * Despite the zfb names, these hold the bank card number, the card holder name and the opening
     * bank, which are sent as credit, creditname and bank.
     */
    private EditText et_zfbzh, et_zfbname, et_bank;

    ///加载对话框
    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_zfb);
        // Registration is paired with removeFromFinishList in onDestroy.
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        // Drops any edit request still in flight so its callback does not touch this destroyed
        // screen's views and dialog.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_EDIT_BANK);
    }

    /**
     * 重写点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back:
                this.finish();
                break;
            case R.id.ab_right:
                String credit = et_zfbzh.getText().toString();
                String creditname = et_zfbname.getText().toString();
                String bank = et_bank.getText().toString();
                // Checks run in a fixed order, card number and name, then length, then bank, and
                // only the first failure is toasted. For example, an empty name with a
                // 15-character number reports only "请填写完整".
                if (CommonUtils.isEmpty(credit) || CommonUtils.isEmpty(creditname)) {
                    QToast.makeText(this, "请填写完整", 3000).show();
                } else {
                    // A number must be at least 16 characters, so 15 fails and 16 passes. The
                    // length counts the raw text including spaces, while change_bank sends trimmed
                    // values.
                    if (credit.length()<16) {
                        QToast.makeText(this, "请填写正确的银行卡号", 3000).show();
                    } else {
                        if (CommonUtils.isEmpty(bank)){
                            QToast.makeText(this, "请填写开户银行", 3000).show();
                        }else {
                            change_bank();
                        }
                    }
                }
                break;
        }
    }


    private void initView()
    {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();

        et_zfbzh = (EditText) findViewById(R.id.et_zfbzh);
        et_zfbname = (EditText) findViewById(R.id.et_zfbname);
        et_bank = (EditText) findViewById(R.id.et_bank);
        loadDialog = new QLoadDialog(this);
        // Prefills the form with the values saved after the last successful edit.
        et_zfbzh.setText(SPManager.getZfbzh());
        et_zfbname.setText(SPManager.getZfbname());
        et_bank.setText(SPManager.getBank());
    }


    private void initCustomActionBar() {

        ///获取ActionBar
        ActionBar ab = getSupportActionBar();
        // Shows only the custom view, so the layout's back, title and right controls replace the
        // default title.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        //应用自定义的ActionBar
        ab.setCustomView(R.layout.view_actionbar);
        //控件事件定义
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);

        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("修改提现银行卡");

        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        // The right text is made visible here and acts as the submit button handled in onClick.
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }


    @Override
    public void GameOver() {
        finish();
    }


    //修改银行信息
    private void change_bank()
    {
        // The c and a keys select the user controller's editbank action, and the three form values
        // are trimmed before sending.
        HashMap<String,String> params=new HashMap<>();
        params.put("c","user");
        params.put("a","editbank");
        params.put("credit",et_zfbzh.getText().toString().trim());
        params.put("creditname",et_zfbname.getText().toString().trim());
        params.put("bank",et_bank.getText().toString().trim());
        //显示加载框
        loadDialog.show();

        NetWorkUtils.Post(HTTP_TAG_EDIT_BANK, params, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int status, String err_msg, String data) {
                loadDialog.dismiss();
                // On status 1 the local copy is updated from the current field text, which keeps
                // the prefill in initView in step with the server.
                if(status==1)
                {
                    SPManager.setZfbzh(et_zfbzh.getText().toString().trim());
                    SPManager.setZfbname(et_zfbname.getText().toString().trim());
                    SPManager.setBank(et_bank.getText().toString().trim());

                    QToast.makeText(ChangeZfbActivity.this,"修改成功",2000).show();
                    finish();

                }
                else
                {
                    loadDialog.dismiss();
                    QToast.makeText(ChangeZfbActivity.this,err_msg,2000).show();
                    // Besides showing err_msg, status 9 also calls InterFaceManager.callFinish,
                    // the manager this activity registered with in onCreate.
                    if(status==9)
                    {
                        InterFaceManager.callFinish();
                    }

                }


            }
        });

    }


}
