/*
 * Stand-in for the host platform: files uploaded to, or removed from, an attachment panel.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public UploadEvent(Object source) {
        super(source);
    }
}
