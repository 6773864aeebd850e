/*
 * Stand-in for the host platform: the context of the current request: its user.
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
}
