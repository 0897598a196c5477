/* Stand-in for the byte string of the protobuf copy bundled in the JMessage SDK: that SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package com.google.protobuf.jpush;

import java.nio.charset.StandardCharsets;

public final class c {

    private final byte[] bytes;

    private c(byte[] bytes) {
        this.bytes = bytes;
    }

    public static c a(String text) {
        return new c(text.getBytes(StandardCharsets.UTF_8));
    }
}
