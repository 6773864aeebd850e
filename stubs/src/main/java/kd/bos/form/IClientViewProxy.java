/*
 * Stand-in for the host platform: the channel of actions sent to the client.
 */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);

    /** Sets a property of a control on the client. */
    void setFieldProperty(String key, String property, Object value);
}
