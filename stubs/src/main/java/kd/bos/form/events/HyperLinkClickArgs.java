/*
 * Stand-in for the host platform: a hyperlink click; cancelling it stops the host's own handling.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs {

    private final EventObject hyperLinkClickEvent;

    private boolean cancel;

    public HyperLinkClickArgs(EventObject hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public EventObject getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    /** The field of the clicked cell. */
    public String getFieldName() {
        return hyperLinkClickEvent instanceof BillListHyperLinkClickEvent ? ((BillListHyperLinkClickEvent) hyperLinkClickEvent).getFieldName() : null;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
