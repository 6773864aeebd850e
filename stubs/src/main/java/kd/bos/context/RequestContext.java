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

    public String getUserName() {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.host.Store.get("bos_user", Host.userId());
        return user == null ? null : user.getString("name");
    }
}
