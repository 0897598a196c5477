/*
 * Builds a u message from the long field a and the two optional strings, then returns it in a new
 * j with constants 12 and 1 and the caller's timestamp and session id.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.u;
import cn.jpush.im.proto.v;

public class p extends k {

    @com.google.gson.jpush.annotations.a
    long a;
    @com.google.gson.jpush.annotations.a
    String b;
    @com.google.gson.jpush.annotations.a
    String c_3;

    @Override
    final j a(long timestamp, String sessionId) {
        v builder = u.j().a(a);
        // The builder is seeded with a; each string is added only when non-null.
        if (b != null) {
            builder.a(com.google.protobuf.jpush.c.a(b));
        }

        if (c_3 != null) {
            builder.b(com.google.protobuf.jpush.c.a(c_3));
        }

        return new j(12,
                1, timestamp, sessionId, builder.a());
    }

}
