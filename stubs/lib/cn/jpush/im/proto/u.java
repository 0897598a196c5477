/* Stand-in for a JMessage protobuf message built by imcommands.p: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class u {

    final long longValue;
    final c first;
    final c second;

    u(v builder) {
        this.longValue = builder.longValue;
        this.first = builder.first;
        this.second = builder.second;
    }

    public static v j() {
        return new v();
    }
}
