/* Stand-in for the WeChat Open SDK's WXMediaMessage: the SDK is not served by any reachable registry; WeChat itself is not rebuilt. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public String title;
    public String description;

    final WXMediaObject mediaObject;
    byte[] thumbData;

    public WXMediaMessage(WXMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Keeps the thumbnail as JPEG bytes, the form in which it travels to WeChat. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    void toBundle(Bundle bundle) {
        bundle.putString("wxapi_message_title", title);
        bundle.putString("wxapi_message_description", description);
        bundle.putByteArray("wxapi_message_thumb", thumbData);
        if (mediaObject != null) {
            mediaObject.toBundle(bundle);
        }
    }
}
