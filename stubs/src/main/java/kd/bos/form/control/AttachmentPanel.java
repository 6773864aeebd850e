/*
 * Stand-in for the host platform: an attachment panel holding the files uploaded to it, in memory.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    /** Shows the given attachments in place of those held. */
    public void bindData(List<Map<String, Object>> data) {
        attachments.clear();
        attachments.addAll(data);
        log("attachments " + getKey() + ": " + data.stream().map(item -> item.get("name")).collect(java.util.stream.Collectors.toList()));
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        log("attachment removed from " + getKey() + ": " + attachment.get("name"));
    }
}
