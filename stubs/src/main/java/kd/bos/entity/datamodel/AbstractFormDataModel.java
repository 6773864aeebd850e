/*
 * Stand-in for the host platform: the data model of a form view with its metadata: the
 * properties of its entity, and entries filled or cleared in one go.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class AbstractFormDataModel implements IDataModel {

    /** The property of a field or entry; its parent is the entry or the entity holding it. */
    public abstract IDataEntityProperty getProperty(String name);

    /** Removes every row of an entry. */
    public abstract void deleteEntryData(String entry);

    /** Adds the rows the setter gives to an entry; returns their indexes. */
    public abstract int[] batchCreateNewEntryRow(String entry, TableValueSetter setter);
}
