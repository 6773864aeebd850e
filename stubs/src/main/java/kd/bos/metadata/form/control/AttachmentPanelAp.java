/*
 * Stand-in for the host platform: the metadata of an attachment panel built at run time: what it
 * shows and the statuses it is locked in.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp {

    private boolean collapsible = true;

    private String lock;

    private boolean showTitle = true;

    private boolean showAttachmentTips = true;

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowAttachmentTips(boolean showAttachmentTips) {
        this.showAttachmentTips = showAttachmentTips;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.remove("name");
        control.put("lock", lock);
        return control;
    }
}
