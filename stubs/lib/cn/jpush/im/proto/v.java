/* Stand-in for the builder of JMessage protobuf message u: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class v {

    long longValue;
    c first;
    c second;

    v() {
    }

    public v a(long value) {
        this.longValue = value;
        return this;
    }

    public v a(c value) {
        this.first = value;
        return this;
    }

    public v b(c value) {
        this.second = value;
        return this;
    }

    public u a() {
        return new u(this);
    }
}
