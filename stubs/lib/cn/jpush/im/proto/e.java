/* Stand-in for the builder of JMessage protobuf message d: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class e {

    long longValue;
    int intValue;
    c first;
    c second;
    c third;

    e() {
    }

    public e a(long value) {
        this.longValue = value;
        return this;
    }

    public e a(int value) {
        this.intValue = value;
        return this;
    }

    public e a(c value) {
        this.first = value;
        return this;
    }

    public e b(c value) {
        this.second = value;
        return this;
    }

    public e c(c value) {
        this.third = value;
        return this;
    }

    public d a() {
        return new d(this);
    }
}
