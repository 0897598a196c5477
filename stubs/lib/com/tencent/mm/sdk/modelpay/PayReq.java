/* Stand-in for the WeChat Open SDK's PayReq: the SDK is not served by any reachable registry; WeChat Pay itself is not rebuilt. */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wxapi_payreq_appid", appId);
        bundle.putString("wxapi_payreq_partnerid", partnerId);
        bundle.putString("wxapi_payreq_prepayid", prepayId);
        bundle.putString("wxapi_payreq_noncestr", nonceStr);
        bundle.putString("wxapi_payreq_timestamp", timeStamp);
        bundle.putString("wxapi_payreq_packagevalue", packageValue);
        bundle.putString("wxapi_payreq_sign", sign);
        bundle.putString("wxapi_payreq_extdata", extData);
    }
}
