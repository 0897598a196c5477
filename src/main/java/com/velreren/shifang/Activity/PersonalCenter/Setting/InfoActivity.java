/*
 * Shows one of four server-hosted text pages, chosen by the int extra "type". The extra sets the
 * toolbar title and maps to a server document id. getInfo posts index/one with that id and loads
 * the returned string as a URL in an in-page WebView. The pending request is cancelled by tag in
 * onDestroy.
 */
package com.velreren.shifang.Activity.PersonalCenter.Setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.CustomView.QLoadDialog;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.NetWorkUtils.HttpResult;
import com.velreren.shifang.NetWorkUtils.NetResponseListener;
import com.velreren.shifang.NetWorkUtils.NetWorkUtils;
import com.velreren.shifang.R;

import java.util.HashMap;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {


    ///网络访问tag

    private final String HTTP_TAG_GET_INFO = "HTTP_TAG_GET_INFO";

    private Toolbar tb_toolbar;
    private ImageView ab_back;
    private TextView ab_title;
    private WebView wv_web;
    ///加载对话框
    private QLoadDialog loadDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // This call must come before initView, because initView writes the title into ab_title,
        // which is only looked up here.
        initCustomActionBar();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkUtils.cancelPendingRequests(HTTP_TAG_GET_INFO);
    }

    /**
     * 重写点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back:
                this.finish();
                break;
        }
    }


    private void initView() {
        wv_web = (WebView) findViewById(R.id.wv_web);
        // JavaScript is enabled so the loaded pages can run their scripts.
        wv_web.getSettings().setJavaScriptEnabled(true);
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL ourselves keeps link clicks inside this
                // WebView instead of handing them to an external browser.
                view.loadUrl(url);   //在当前的webview中跳转到新的url
                return true;
            }

        });
        loadDialog = new QLoadDialog(this);
        try {
            Bundle b = getIntent().getExtras();
            // A missing "type" reads as 0, which sets no title and sends no id. A missing extras
            // bundle throws here and is caught below, leaving the page empty.
            int type = b.getInt("type");
            if (type == 1) {
                ab_title.setText("软件介绍");
            } else if (type == 2) {
                ab_title.setText("用户协议");
            } else if (type == 3) {
                ab_title.setText("服务协议");
            } else if (type == 4) {
                ab_title.setText("拼单规则");
            }
            getInfo(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化toolbar
     */
    private void initCustomActionBar() {

        tb_toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(tb_toolbar);
        ///获取ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);

        //应用自定义的ActionBar
        ab.setCustomView(R.layout.view_actionbar);
        //控件事件定义
        ab_back = (ImageView) ab.getCustomView().findViewById(R.id.ab_back);
        ab_back.setOnClickListener(this);

        ab_title = (TextView) ab.getCustomView().findViewById(R.id.ab_title);
    }


    private void getInfo(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "index");
        params.put("a", "one");
        // Type and server id are not equal: 1→3, 2→2, 3→1, 4→4.
        if (type == 1) {
            params.put("id", "3");
        } else if (type == 2) {
            params.put("id", "2");
        } else if (type == 3) {
            params.put("id", "1");
        } else if (type == 4) {
            params.put("id", "4");
        }

        //显示加载框
        loadDialog.show();

        NetWorkUtils.Post(HTTP_TAG_GET_INFO, params, new TypeToken<HttpResult<String>>() {
        }, new NetResponseListener<String>() {
            @Override
            public void onResponse(int status, String err_msg, String data) {
                loadDialog.dismiss();
                if (status == 1) {
                    // On success the response data is used directly as the page URL.
                    wv_web.loadUrl(data);
                } else {
                    QToast.makeText(InfoActivity.this, err_msg, 2000).show();

                }
            }
        });
    }

}
