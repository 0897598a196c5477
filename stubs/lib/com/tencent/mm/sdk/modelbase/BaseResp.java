/* Stand-in for the WeChat Open SDK's BaseResp: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /** Extras of the intent that carries a response back from WeChat. */
    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

    public int errCode;

    public abstract int getType();

    /** Writes this response as the extras of an intent, the way WeChat sends it back. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
        bundle.putInt(EXTRA_ERR_CODE, errCode);
    }

    /** Reads back what {@link #toBundle(Bundle)} wrote. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(EXTRA_ERR_CODE);
    }
}
