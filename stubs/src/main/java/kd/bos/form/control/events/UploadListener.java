/*
 * Stand-in for the host platform: who hears the uploads of an attachment panel; each event does
 * nothing until a listener overrides it.
 */
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
