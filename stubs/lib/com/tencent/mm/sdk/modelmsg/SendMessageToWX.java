/* Stand-in for the WeChat Open SDK's SendMessageToWX: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to Moments (朋友圈). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wxapi_sendmessage_scene", scene);
            if (message != null) {
                message.toBundle(bundle);
            }
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
