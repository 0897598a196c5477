/* Stand-in for JMessage's IM command base class that b.java and p.java extend: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.proto.common.imcommands;

public abstract class k {

    abstract j a(long timestamp, String sessionId);
}
