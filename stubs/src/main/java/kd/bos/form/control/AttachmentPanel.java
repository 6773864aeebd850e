/*
 * Stand-in for the host platform: an attachment panel holding the files uploaded to it, in memory.
 * Its upload listeners hear the files uploaded to it and removed from it.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    /** A copy of the attachments held. */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    /** Holds one more attachment. */
    public void add(Map<String, Object> attachment) {
        attachments.add(attachment);
    }

    /** Shows the given attachments in place of those held. */
    public void bindData(List<Map<String, Object>> data) {
        attachments.clear();
        attachments.addAll(data);
        log("attachments " + getKey() + ": " + data.stream().map(item -> item.get("name")).collect(java.util.stream.Collectors.toList()));
    }

    /** Removes an attachment; the listeners hear of it. */
    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        log("attachment removed from " + getKey() + ": " + attachment.get("name"));
        UploadEvent event = new UploadEvent(this, new Object[] {attachment});
        new ArrayList<>(uploadListeners).forEach(listener -> listener.afterRemove(event));
    }
}
