/*
 * Stand-in for the host platform: records the actions sent to the client of a view.
 */
package kd.bos.mvc.form;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.host.Host;

public class ClientViewProxy implements IClientViewProxy {

    private final IFormView view;

    public ClientViewProxy(IFormView view) {
        this.view = view;
    }

    @Override
    public void addAction(String action, Object param) {
        Host.log(view, "client " + action + ": " + param);
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        Host.log(view, "client " + key + "." + property + ": " + com.alibaba.fastjson.JSON.toJSONString(value));
    }

    /** Calls a method of a control on the client. */
    public void invokeControlMethod(String key, String method, Object... args) {
        Host.log(view, "client " + key + " " + method + ": " + com.alibaba.fastjson.JSON.toJSONString(args));
    }
}
