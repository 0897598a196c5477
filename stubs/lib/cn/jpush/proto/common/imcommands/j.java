/* Stand-in for JMessage's IM request packet that b.java and p.java build: the JMessage SDK is not served by any reachable registry; JMessage itself is not rebuilt. */
package cn.jpush.proto.common.imcommands;

public class j {

    final int command;
    final int version;
    final long timestamp;
    final String sessionId;
    final Object body;

    public j(int command, int version, long timestamp, String sessionId, Object body) {
        this.command = command;
        this.version = version;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.body = body;
    }
}
