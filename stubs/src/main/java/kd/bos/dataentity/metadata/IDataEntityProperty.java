/*
 * Stand-in for the host platform: a property of an entity, known by its name and position.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    default int getOrdinal() {
        return 0;
    }
}
