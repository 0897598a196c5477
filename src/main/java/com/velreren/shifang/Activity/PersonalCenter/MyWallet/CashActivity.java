/*
 * Lets the user request a withdrawal from the balance stored in SPManager. A tap on the commit
 * button runs getCash, which checks the typed amount against that balance and checks that a Zfb
 * name and account are saved, then posts the withdrawal. On success getInfo reloads and saves the
 * user record, sets result 1 and closes, and MyWalletActivity watches for that result. The load
 * dialog is shown before the first post and dismissed in whichever callback ends the chain. A
 * response code of 9 from either call runs InterFaceManager.callFinish, and this activity is in
 * that finish list so GameOver closes it.
 */
package com.velreren.shifang.Activity.PersonalCenter.MyWallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Activity.PersonalCenter.Setting.ChangeZfbActivity;
import com.velreren.shifang.Bean.User;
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

public class CashActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {

    /**
     * The tags let onDestroy cancel whichever of the two posts is still pending.
     */
    private final String HTTP_TAG_GET_CASH = "HTTP_TAG_GET_CASH";
    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private TextView ab_right;

    private Button btn_commit;

    private CheckBox cb_zfb;
    private EditText et_money;

    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        // Registered here and removed in onDestroy, so GameOver can close the screen only while it
        // is alive.
        InterFaceManager.addToFinishList(this);

        initCustomActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        InterFaceManager.removeFromFinishList(this);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_CASH);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.ab_right:
                Intent intent = new Intent(this, ChangeZfbActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_commit:
                getCash();
                break;
        }
    }

    @Override
    public void GameOver() {
        finish();
    }

    private void initView() {
        et_money = (EditText) findViewById(R.id.et_money);
        cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        loadDialog = new QLoadDialog(this);
        // The hint shows the balance stored at creation and is not updated while the screen stays
        // open.
        et_money.setHint("本次可提现" + SPManager.getMoney() + "元");
    }

    private void initCustomActionBar() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        ab.setCustomView(R.layout.view_actionbar);

        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setText("添加银行卡");
        // The right slot opens ChangeZfbActivity through onClick, the same screen getCash
        // redirects to when account details are missing.
        ab_right.setOnClickListener(this);

        ab_title.setText("提现");
    }

    /**
     * The checks run in a fixed order. An empty field, a zero or unparseable amount, or an amount
     * above the balance each stop before the account check. As a result the redirect to
     * ChangeZfbActivity only happens for a valid amount.
     */
    private void getCash() {

        String number = et_money.getText().toString().trim();
        float cash;

        if (CommonUtils.isEmpty(number)) {
            QToast.makeText(this, "请填写金额", 2000).show();
            return;
        } else {
            try {
                // The stored balance is parsed inside the same try, so a non-numeric balance also
                // lands in the catch with the wrong-amount message. Example: balance "30" with
                // input "50" gives 50 > 30 and is rejected, and input "0.00" parses to 0 and gets
                // the same prompt as an empty field.
                float maxmoney = Float.valueOf(SPManager.getMoney());
                cash = Float.valueOf(number);
                if (cash == 0) {
                    QToast.makeText(this, "请填写金额", 2000).show();
                    return;
                } else if (cash > maxmoney) {
                    QToast.makeText(this, "超出提现最大金额", 2000).show();
                    return;
                }

            } catch (Exception e) {
                QToast.makeText(this, "请填写正确的金额", 2000).show();
                return;
            }
            // Both the Zfb name and the account must be non-empty; otherwise the user is sent to
            // fill them in and the typed amount stays in the field for the return.
            if (CommonUtils.isEmpty(SPManager.getZfbname()) || CommonUtils.isEmpty(SPManager.getZfbzh())) {
                QToast.makeText(this, "请先添加提现银行卡号", 2000).show();
                Intent intent = new Intent(this, ChangeZfbActivity.class);
                startActivity(intent);
                return;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "moneytx");
        // The parsed float is sent, not the typed text, so an input of "50" goes out as "50.0".
        params.put("money", String.valueOf(cash));
        loadDialog.show();
        NetWorkUtils.Post(HTTP_TAG_GET_CASH, params, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int code, String msg, String data) {
                // On success the dialog stays up, and getInfo dismisses it once the new balance is
                // saved.
                if (code == 1) {
                    getInfo();
                } else {
                    loadDialog.dismiss();
                    QToast.makeText(CashActivity.this, msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }

    /**
     * Runs only after a successful withdrawal, so SPManager holds the updated balance before the
     * wallet screen redraws. setResult(1) is what makes MyWalletActivity start a pull refresh.
     */
    private void getInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "info");
        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, new TypeToken<HttpResult<User>>() {
        }, new NetResponseListener<User>() {
            @Override
            public void onResponse(int code, String msg, User data) {
                loadDialog.dismiss();
                if (code == 1) {
                    SPManager.saveUser(data);
                    QToast.makeText(CashActivity.this, "提现申请已提交,请留意您的银行帐号", 3000).show();
                    setResult(1);
                    finish();
                } else {
                    QToast.makeText(CashActivity.this, msg, 2000).show();
                    if (code == 9) {
                        InterFaceManager.callFinish();
                    }
                }
            }
        });
    }
}
