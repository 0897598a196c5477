/* Stand-in for the WeChat Open SDK's WXAPIFactory: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context, appId);
    }

    /** checkSignature is accepted but not acted on: there is no WeChat package here whose signature could be checked. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
