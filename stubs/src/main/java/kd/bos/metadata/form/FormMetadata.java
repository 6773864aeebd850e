/*
 * Stand-in for the host platform: the runtime metadata of a form, naming the entity it is bound to.
 */
package kd.bos.metadata.form;

public class FormMetadata {

    private final String entityId;

    public FormMetadata(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
