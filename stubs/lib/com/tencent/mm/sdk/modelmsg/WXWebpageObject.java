/* Stand-in for the WeChat Open SDK's WXWebpageObject: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaObject {

    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wxapi_webpage_url", webpageUrl);
    }
}
