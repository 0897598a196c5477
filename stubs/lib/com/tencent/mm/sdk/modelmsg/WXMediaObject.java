/* Stand-in for the WeChat Open SDK's media object of a shared message: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public interface WXMediaObject {

    /** Writes this object into the extras of the intent that carries the message to WeChat. */
    void toBundle(Bundle bundle);
}
