/* Stand-in for a JMessage protobuf message built by imcommands.b: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class d {

    final long longValue;
    final int intValue;
    final c first;
    final c second;
    final c third;

    d(e builder) {
        this.longValue = builder.longValue;
        this.intValue = builder.intValue;
        this.first = builder.first;
        this.second = builder.second;
        this.third = builder.third;
    }

    public static e n() {
        return new e();
    }
}
