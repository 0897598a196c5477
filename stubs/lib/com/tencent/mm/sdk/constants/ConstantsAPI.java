/* Stand-in for the WeChat Open SDK's command type constants: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
