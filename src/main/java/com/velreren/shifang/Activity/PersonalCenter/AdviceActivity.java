/*
 * Sends free-text user feedback to the server. onCreate builds the custom toolbar and then the
 * form. Pressing commit checks that the text is not empty, shows a loading dialog and posts the
 * text under the tag HTTP_TAG_ADVICE. A success response shows a thank-you toast and clears the
 * field, while any other code shows the server's message. onDestroy cancels any pending request
 * with that tag.
 */
package com.velreren.shifang.Activity.PersonalCenter;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;
import com.velreren.shifang.Utils.CommonUtils;

import java.util.HashMap;

/**
 * 意见反馈界面
 */
public class AdviceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This string must match the one passed to cancelPendingRequests in onDestroy.
     */
    private final String HTTP_TAG_ADVICE = "HTTP_TAG_ADVICE";

    private Toolbar tb_toolbar;

    // UI控制用字段
    private ImageView ab_back;
    private TextView ab_title;
    private EditText et_advice;
    private Button btn_commit;

    private QLoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        // Both init methods look up views, so they must run after setContentView. initView also
        // creates loadDialog, which the commit click relies on.
        initCustomActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag drops a pending submission when the screen closes.
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_ADVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                finish();
                break;
            case R.id.btn_commit:
                // Empty input is rejected locally with a toast, and no request is sent.
                if(CommonUtils.isEmpty(et_advice.getText().toString())) {
                    QToast.makeText(this, "请填写意见或建议", 2000).show();
                    break;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("c", "index");
                params.put("a", "suggest");
                params.put("content", et_advice.getText().toString());
                // The dialog is dismissed at the start of the response callback for every result
                // code.
                loadDialog.showWithText("正在提交...");
                NetWorkUtils.Post(HTTP_TAG_ADVICE, params, new TypeToken<HttpResult<String>>(){}, new NetResponseListener<String>() {
                    @Override
                    public void onResponse(int code, String msg, String data) {
                        loadDialog.dismiss();
                        if(code == 1) {
                            QToast.makeText(AdviceActivity.this, "感谢您的意见与建议,我们会努力改进自身,并为您提供更优质的服务。", 5000).show();
                            // The field is cleared only on success, so after a failed submit the
                            // text remains for another try.
                            et_advice.setText("");
                        } else {
                            QToast.makeText(AdviceActivity.this, msg, 2000).show();
                        }
                    }
                });
                break;
        }
    }

    private void initView() {
        et_advice = (EditText) findViewById(R.id.et_advice);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

        loadDialog = new QLoadDialog(this);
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

        ab_title.setText("意见反馈");
    }
}
