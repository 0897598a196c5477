/* Stand-in for the WeChat Open SDK's IWXAPI: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {

    /** WeChat's package. */
    private static final String WX_PACKAGE = "com.tencent.mm";
    /** Action of the intent that hands a request to WeChat. */
    private static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.openapi.SEND_REQ";
    private static final String EXTRA_APP_ID = "wxapi_app_id";
    private static final String EXTRA_CALLER_PACKAGE = "wxapi_caller_package";

    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Keeps the app id sent along with requests; answers whether there is a WeChat to register with. */
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    /** Hands the request to the WeChat app by an intent to its package; returns whether it could. */
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString(EXTRA_APP_ID, appId);
        bundle.putString(EXTRA_CALLER_PACKAGE, context.getPackageName());

        Intent intent = new Intent(ACTION_SEND_REQ);
        intent.setPackage(WX_PACKAGE);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Rebuilds a response WeChat sent back in the intent's extras (see BaseResp.toBundle) and hands it
     * to handler.onResp; returns false when the intent carries none.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(BaseResp.EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(BaseResp.EXTRA_TYPE)) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
