/*
 * Stand-in for the host platform: a property of an entity, known by its name and position, and
 * the type (entity or entry) that holds it.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    default int getOrdinal() {
        return 0;
    }

    default kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getParent() {
        return null;
    }
}
