/*
 * Stand-in for the host platform: the entity type of a DynamicObject, known by its entity name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The properties of this type, as the form metadata lists its fields. */
    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() {
        kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection properties = new kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection();
        kd.bos.host.Forms.fields(name).keySet().forEach(field -> properties.put(field, () -> field));
        return properties;
    }
}
