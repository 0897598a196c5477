package com.velreren.shifang.Activity.Login.Update;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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

/*
* 修改昵称
* */
public class UpdateNameActivity extends AppCompatActivity implements View.OnClickListener, ActivityFinishListener {
    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private TextView ab_right;
    private ImageView img_clean;
    private EditText et_name;
    private QLoadDialog loadDialog;
    private final String HTTP_TAG_UPDATENAME = "HTTP_TAG_UPDATENAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        InterFaceManager.addToFinishList(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterFaceManager.removeFromFinishList(this);
        // Drop the pending nickname request so its callback cannot touch this closed screen.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_UPDATENAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_right:
                // The name is final because the response callback captures it to store it after
                // success.
                final String name = et_name.getText().toString().trim();
                if (CommonUtils.isEmpty(name)) {
                    QToast.makeText(UpdateNameActivity.this, "请填写昵称", 2000).show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("c", "user");
                    params.put("a", "edit");
                    params.put("method", "nick");
                    params.put("value", name);
                    loadDialog.show();
                    NetWorkUtils.Post(HTTP_TAG_UPDATENAME, params, new TypeToken<HttpResult<String>>() {
                            },
                            new NetResponseListener<String>() {
                                @Override
                                public void onResponse(int code, String msg, String data) {
                                    // The dialog closes on every response code before the result
                                    // is handled.
                                    loadDialog.dismiss();
                                    if (1 == code) {
                                        // The stored local name changes only after the server
                                        // accepts it. On failure it keeps the old value.
                                        SPManager.setUsename(name);
                                        QToast.makeText(UpdateNameActivity.this,"修改成功",3000).show();
                                        finish();
                                    } else {
                                        QToast.makeText(UpdateNameActivity.this, msg, 2000).show();
                                        // Code 9 closes every activity registered with
                                        // InterFaceManager, not only this one.
                                        if (code==9){
                                            InterFaceManager.callFinish();
                                        }
                                    }
                                }
                            });
                }
                break;
            case R.id.ab_back:
                finish();
                break;
            case R.id.img_clean:
                et_name.setText("");
                break;
        }
    }


    @Override
    public void GameOver() {
        finish();
    }

    private void initView() {
        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        initCustomActionBar();
        img_clean = (ImageView) findViewById(R.id.img_clean);
        et_name = (EditText) findViewById(R.id.et_name);
        img_clean.setOnClickListener(this);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text. INVISIBLE keeps its layout space,
                // so the field does not shift.
                if (et_name.length() > 0) {
                    img_clean.setVisibility(View.VISIBLE);
                } else {
                    img_clean.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The name is prefilled after the watcher is attached, so the clear icon matches the
        // prefilled text. In the reverse order it would keep its initial visibility.
        et_name.setText(SPManager.getUsename());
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
        ab_title.setText("修改名称");
        ab_right = (TextView) ab.getCustomView().findViewById(R.id.ab_right);
        // On this screen the right action bar item is the submit button. Its clicks go to the
        // ab_right case in onClick.
        ab_right.setVisibility(View.VISIBLE);
        ab_right.setOnClickListener(this);
        ab_right.setText("完成");
    }
}
