/*
 * Stand-in for the host platform: files uploaded to, or removed from, an attachment panel. A
 * listener may cancel an upload with a message.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] urls;

    private boolean cancel;

    private String cancelMsg;

    public UploadEvent(Object source) {
        this(source, new Object[0]);
    }

    /** The files, each a map with its name and url. */
    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMsg() {
        return cancelMsg;
    }

    public void setCancelMsg(String cancelMsg) {
        this.cancelMsg = cancelMsg;
    }
}
