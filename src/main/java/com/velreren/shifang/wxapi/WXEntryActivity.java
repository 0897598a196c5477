/*
 * Receives WeChat SDK callbacks. handleIntent dispatches each delivered intent to onReq or onResp.
 * onResp hands a pay result to the static pay listener and a share result to the static share
 * listener; each listener is used once and then cleared. A listener must be registered before the
 * WeChat call whose result it should get, and registering again replaces the earlier one. The
 * activity finishes after every request or response.
 */
package com.velreren.shifang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.shifang.Constant.QConstant;
import com.velreren.shifang.Utils.Pay.PayUtils;
import com.velreren.shifang.Utils.Share.ShareUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Des:微信支付、分享结果回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so they outlive this short-lived activity, which the callback creates fresh each
     * time. Each holds the registered object until a matching result clears it.
     */
    private static PayUtils.WXPayListener payListener;
    private static ShareUtils.ShareListener shareListener;

    private IWXAPI api;

    public static void register_payListener(PayUtils.WXPayListener listener) {
        payListener = listener;
    }

    public static void register_shareListener(ShareUtils.ShareListener listener) {
        shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, QConstant.WX_APP_ID);
        // handleIntent returns false when the intent holds no SDK callback, and then the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback instead of the one that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (payListener != null) {
                payListener.callback(resp.errCode);
                // Cleared after one call, so a later result cannot reach a listener from an
                // earlier payment.
                payListener = null;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (shareListener != null) {
                // In this branch the type passed on is always COMMAND_SENDMESSAGE_TO_WX.
                shareListener.callback(resp.getType(), resp.errCode);
                shareListener = null;
            }
        }
        finish();
    }
}
