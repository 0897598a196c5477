/*
 * Lets the user bind a new phone number in two steps: a tap on the get-code text validates the
 * number, asks the server through checktel whether it may be used, and only then requests an SMS
 * code in getCode, which starts a countdown driven by the handler. A tap on commit validates the
 * number and code and posts them, with the key from the launching intent, in edittel. The fields
 * isTiming and time are shared between the network callbacks and the handler, and the activity
 * registers with InterFaceManager so a call to GameOver closes it.
 */
package com.velreren.shifang.Activity.Login.Update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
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

/*
* 重新设置手机号，验证手机号
* */
public class SetNewPhoneActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {
    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private TextView tv_getcode;
    private TextView et_code;
    private EditText et_phone;
    private QLoadDialog loadDialog;
    private Button btn_commit;
    /**
     * Each request kind has its own tag so onDestroy can cancel all three separately.
     */
    private final String HTTP_TAG_GET_CODE = "HTTP_TAG_GET_CODE";
    private final String HTTP_TAG_CHECKTEL = "HTTP_TAG_CHECKTEL";
    private final String HTTP_TAG_EDITTEL = "HTTP_TAG_EDITTEL";
    /**
     * True while the resend countdown runs; checktel ignores taps meanwhile, so no second SMS
     * request can start.
     */
    private boolean isTiming=false;
    /**
     * Seconds left in the countdown, set to 120 when a code is sent and lowered by one per handler
     * message.
     */
    private int time;
    /**
     * Read from the intent extras in onCreate and sent unchanged as the key parameter, only by
     * edittel.
     */
    private String key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        // Paired with removeFromFinishList in onDestroy; only while registered can
        // InterFaceManager reach this activity's GameOver.
        InterFaceManager.addToFinishList(this);
        initView();
        key=getIntent().getExtras().getString("key");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        // Cancelling by tag drops any request still pending for this screen, and removing message
        // 1 stops the countdown from posting itself again after destruction.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_CODE);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_CHECKTEL);
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_EDITTEL);
        handler.removeMessages(1);
    }

    @Override
    public void GameOver() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getcode:
                // The number is trimmed before validation; only a valid number starts the checktel
                // then getCode chain.
                if (CommonUtils.checkInputFormat(et_phone.getText().toString().trim(),1)) {
                    checktel();
                }else {
                    QToast.makeText(SetNewPhoneActivity.this, "请填写正确的手机号码", 2000).show();
                }
                break;
            case R.id.ab_back:
                finish();
                break;
            case R.id.btn_commit:
                // Commit checks the phone number first, then that the code is non-empty, and sends
                // edittel only when both pass.
                if (!CommonUtils.checkInputFormat(et_phone.getText().toString().trim(),1)){
                    QToast.makeText(this,"请填写正确的手机号码",2000).show();
                }else if(CommonUtils.isEmpty(et_code.getText().toString().trim())){
                    QToast.makeText(this,"请填写验证码",2000).show();
                }else{
                    edittel();
                }
                break;
        }
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        et_code = (TextView) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        tv_getcode.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        et_phone.setHint("新手机号");
        btn_commit.setText("重新绑定");
        loadDialog=new QLoadDialog(this);
    }

    private void initCustomActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        //自定义actionbar
        ab.setCustomView(R.layout.view_actionbar);
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);
        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
        ab_title.setText("设置手机号");
    }

    //获取验证码
    public void getCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "index");
        params.put("a", "sms");
        params.put("tel", et_phone.getText().toString().trim());
        NetWorkUtils.Post(HTTP_TAG_GET_CODE, params, new TypeToken<HttpResult<String>>() {
                },
                new NetResponseListener<String>() {
                    @Override
                    public void onResponse(int code, String msg, String data) {
                        // The loading dialog shown in checktel stays up through the chained call,
                        // so it is dismissed here on every outcome.
                        loadDialog.dismiss();
                        if (1 == code) {
                            // Example: time becomes 120, the immediate message lowers it to 119
                            // and the label shows 119s.
                            time=120;
                            isTiming=true;
                            handler.sendEmptyMessage(1);
                            QToast.makeText(SetNewPhoneActivity.this,"验证码已经发送,请注意查收",2000).show();
                        }else{
                            // On failure the countdown is reset and isTiming cleared, so the user
                            // can ask again at once.
                            handler.removeMessages(1);
                            isTiming=false;
                            tv_getcode.setText("重新获取");
                            QToast.makeText(SetNewPhoneActivity.this, msg, 2000).show();
                            // Besides the toast, a result code of 9 also triggers
                            // InterFaceManager.callFinish.
                            if (code==9){
                                InterFaceManager.callFinish();
                            }
                        }
                    }
                });
    }

    public void checktel(){
        // While a countdown is running the tap is ignored with no request and no toast.
        if (!isTiming) {
            HashMap<String, String> params = new HashMap<>();
            params.put("c", "login");
            params.put("a", "checktel");
            params.put("tel", et_phone.getText().toString().trim());
            // Dismissed in this callback only on failure; on success getCode's callback dismisses
            // it.
            loadDialog.show();
            NetWorkUtils.Post(HTTP_TAG_CHECKTEL, params, new TypeToken<HttpResult<String>>() {
                    },
                    new NetResponseListener<String>() {
                        @Override
                        public void onResponse(int code, String msg, String data) {
                            if (1 == code) {
                                // The SMS code is requested only after the server accepts the
                                // number.
                                getCode();
                            } else {
                                loadDialog.dismiss();
                                QToast.makeText(SetNewPhoneActivity.this, msg, 2000).show();
                            }
                        }
                    });
        }
    }
    private void edittel(){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "user");
        params.put("a", "edittel");
        params.put("newtel", et_phone.getText().toString().trim());
        params.put("code", et_code.getText().toString().trim());
        params.put("key", key);
        loadDialog.show();
            // The key from the intent goes along with the new number and code.
            NetWorkUtils.Post(HTTP_TAG_EDITTEL, params, new TypeToken<HttpResult<String>>() {
                    },
                    new NetResponseListener<String>() {
                        @Override
                        public void onResponse(int code, String msg, String data) {
                            if (1 == code) {
                                loadDialog.dismiss();
                                // On success LoginActivity is started before callFinish, so the
                                // user lands on the login screen.
                                QToast.makeText(SetNewPhoneActivity.this,"修改成功,请重新登陆",3000).show();
                                Intent intent = new Intent(SetNewPhoneActivity.this, LoginActivity.class);
                                startActivity(intent);
                                InterFaceManager.callFinish();
                            } else {
                                loadDialog.dismiss();
                                QToast.makeText(SetNewPhoneActivity.this, msg, 2000).show();
                                // As in getCode, a code of 9 also triggers callFinish after the
                                // error toast.
                                if (code==9){
                                    InterFaceManager.callFinish();
                                }
                            }
                        }
                    });
    }

    /**
     * Runs the resend countdown on the main thread: each message 1 lowers time and, while it stays
     * positive, shows it and posts itself again one second later. Example: from 120 the label
     * reads 119s at once and 118s a second later, and the message that takes time from 1 to 0
     * arrives about 119 seconds after sending; it restores the label and clears isTiming.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    time--;
                    if (time > 0) {
                        tv_getcode.setText("重新获取(" + time + "s)");
                        // Only one message is queued at a time, since each handled message posts
                        // at most one successor.
                        handler.sendEmptyMessageDelayed(1,1000);
                    } else {
                        // Clears any stray queued message so the countdown cannot restart after
                        // reaching zero.
                        handler.removeMessages(1);
                        tv_getcode.setText("重新获取");
                        isTiming=false;
                    }
                    break;
            }
        }
    };

}
