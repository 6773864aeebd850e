/*
 * Stand-in for the host platform: a call back from the client, by name, with its parameters.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

public class ClientCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final transient Map<String, Object> param;

    public ClientCallBackEvent(Object source, String name, Map<String, Object> param) {
        super(source);
        this.name = name;
        this.param = param;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("rawtypes")
    public Map getParam() {
        return param;
    }
}
