/* Stand-in for the WeChat Open SDK's BaseReq: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    /** Writes this request into the extras of the intent that carries it to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("wxapi_req_type", getType());
        bundle.putString("wxapi_req_transaction", transaction);
    }
}
