/* Stand-in for the WeChat Open SDK's IWXAPIEventHandler: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
