/*
 * Starts payments through two SDKs and reports an integer result to a listener the caller
 * supplies. Alipay runs the SDK's PayTask inside a Runnable handed to ThreadHandler.post, turns
 * the returned status into an int and passes it to the listener through activity.runOnUiThread.
 * WXPay checks that WeChat can take the request, stores the listener with WXEntryActivity, and
 * sends a PayReq filled from WXPayInfo; it never calls the listener itself.
 */
package com.velreren.shifang.Utils.Pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.velreren.shifang.Constant.QConstant;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.Utils.ThreadHandler;
import com.velreren.shifang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtils{

    public interface  AlipayListener{
        void callback(int errorCode);
    }

    public static void Alipay(final Activity activity, final String payInfo, final AlipayListener listener) {
        ThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Default result that is kept when paying, building AliPayResult or parsing the
                // status throws. The exception is swallowed, so the listener still gets a code.
                int resultCode = 4000;


                try {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(payInfo, true);
                    AliPayResult aliPayResult = new  AliPayResult(result);
                    // Integer.valueOf throws NumberFormatException on a null or non-numeric
                    // status, and the catch below then leaves the default in place.
                    resultCode = Integer.valueOf(aliPayResult.getResultStatus());
                }catch (Exception e){

                }

                if (listener!=null){
                    // Copied into a final local because the anonymous Runnable can only capture
                    // effectively final variables, and resultCode is reassigned above.
                    final int code = resultCode;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.callback(code);
                        }
                    });
                }
            }
        });
    }


    public interface WXPayListener{
        void callback(int errorCode);
    }
    public static void WXPay(final Context context, WXPayInfo wxPayInfo, WXPayListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, QConstant.WX_APP_ID);
        // If either check fails, only a toast is shown and the listener is neither registered nor
        // called, so the caller gets no callback in that case.
        if (!api.isWXAppInstalled()) {
            QToast.makeText(context,"你还没有安装微信", 2000).show();
        } else if (!api.isWXAppSupportAPI()) {
            QToast.makeText(context,"你的微信不支持分享", 2000).show();
        } else{
            WXEntryActivity.register_payListener(listener);

            PayReq req = new PayReq();
            req.appId = wxPayInfo.getAppid();
            req.partnerId = wxPayInfo.getPartnerid();
            req.prepayId = wxPayInfo.getPrepayid();
            req.nonceStr = wxPayInfo.getNoncestr();
            req.timeStamp = wxPayInfo.getTimestamp();
            req.packageValue = wxPayInfo.getPackagename();
            req.sign = wxPayInfo.getSign();
            req.extData	= wxPayInfo.getExtData();
            api.sendReq(req);
        }
    }

}
