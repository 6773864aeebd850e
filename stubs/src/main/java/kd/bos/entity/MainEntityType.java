/*
 * Stand-in for the host platform: the type of an entity with the fields its form metadata lists.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name) {
        super(name);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The entity's name. */
    @Override
    public String toString() {
        return getName();
    }
}
