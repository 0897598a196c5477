/*
 * Sends web-page shares to WeChat, either to a chat session or to the timeline, and registers the
 * app ID with the SDK. Each share method creates an IWXAPI for QConstant.WX_APP_ID. If WeChat is
 * missing or lacks API support, it shows a toast and stops. Otherwise it hands the listener to
 * WXEntryActivity and sends a SendMessageToWX.Req built from ShareInfo. The two methods differ
 * only in the scene field.
 */
package com.velreren.shifang.Utils.Share;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.velreren.shifang.Constant.QConstant;
import com.velreren.shifang.CustomView.QToast;
import com.velreren.shifang.Utils.DeviceInfo;
import com.velreren.shifang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareUtils {

    public interface ShareListener{
        void callback(int resultCode,int err);
    }

    /**
     * Registers QConstant.WX_APP_ID with WeChat through a newly created IWXAPI.
     */
    public static void wx_register(Context context){
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, QConstant.WX_APP_ID, false);
        wxApi.registerApp(QConstant.WX_APP_ID);
    }

    public static void share_wx(final Context context, ShareInfo shareInfo,ShareListener listener) {

        IWXAPI api = WXAPIFactory.createWXAPI(context, QConstant.WX_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            QToast.makeText(context,"你还没有安装微信", 2000).show();
        } else if (!api.isWXAppSupportAPI()) {
            QToast.makeText(context,"你的微信不支持分享", 2000).show();
        } else{
            // The listener is stored before sendReq. This method never calls the listener itself.
            WXEntryActivity.register_shareListener(listener);

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareInfo.getTitle();
            msg.description = shareInfo.getDescription();
            // shareInfo.getIcon() is treated as a drawable resource ID and decoded into the
            // thumbnail bitmap.
            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), shareInfo.getIcon()));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(DeviceInfo.getAppname(context));
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    public static void share_wx_friend(final Context context, ShareInfo shareInfo,ShareListener listener) {

        IWXAPI api = WXAPIFactory.createWXAPI(context, QConstant.WX_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            QToast.makeText(context,"你还没有安装微信", 2000).show();
        } else if (!api.isWXAppSupportAPI()) {
            QToast.makeText(context,"你的微信不支持分享", 2000).show();
        } else{
            WXEntryActivity.register_shareListener(listener);

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareInfo.getTitle();
            msg.description = shareInfo.getDescription();
            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), shareInfo.getIcon()));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(DeviceInfo.getAppname(context));
            req.message = msg;
            // Timeline scene; in every other respect this matches share_wx.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    /**
     * Builds a transaction tag from the app name followed by the current time in milliseconds. For
     * example, the name "App" at time 12345 gives "App12345". A null name gives only the digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
