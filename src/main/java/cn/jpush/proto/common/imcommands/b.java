/*
 * Builds an IM protobuf message from the annotated fields and returns it in a new j, together with
 * the caller's timestamp and session id and the constants 5 and 1.
 */
package cn.jpush.proto.common.imcommands;

public class b extends k {

    @com.google.gson.jpush.annotations.a
    long a;
    @com.google.gson.jpush.annotations.a
    String b;
    @com.google.gson.jpush.annotations.a
    String c_3;
    @com.google.gson.jpush.annotations.a
    int d_2;
    @com.google.gson.jpush.annotations.a
    String e;

    @Override
    final j a(long timestamp, String sessionId) {
        cn.jpush.im.proto.e builder = cn.jpush.im.proto.d.n().a(a).a(d_2);
        // A null string is skipped rather than set, so an absent field stays unset in the builder;
        // each present string first passes through com.google.protobuf.jpush.c.a.
        if (b != null)
            builder.a(com.google.protobuf.jpush.c.a(b));
        if (c_3 != null)
            builder.b(com.google.protobuf.jpush.c.a(c_3));
        if (e != null)
            builder.c(com.google.protobuf.jpush.c.a(e));

        return new j(5,
                1, timestamp, sessionId, builder.a());
    }
}
