/*
 * Stand-in for the host platform: the context of the current request: its user, whose name is
 * the name of the user's bos_user row.
 */
package kd.bos.context;

import kd.bos.host.Host;

public final class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Host.userId();
    }

    /** The client the request comes from: the mobile app of the host. */
    public String getUserAgent() {
        return "host stand-in mobile";
    }

    /** The id of the request's trace, one per user here. */
    public String getTraceId() {
        return "trace-" + Host.userId();
    }

    /** The id of the user's session, one per user here. */
    public String getGlobalSessionId() {
        return "session-" + Host.userId();
    }

    public String getUserName() {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.host.Store.get("bos_user", Host.userId());
        return user == null ? null : user.getString("name");
    }
}
