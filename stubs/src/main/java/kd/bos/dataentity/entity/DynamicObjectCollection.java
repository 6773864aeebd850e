/*
 * Stand-in for the host platform: the rows of an entry, a list of DynamicObjects.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    /** Adds a new empty row at the end and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("entryentity"));
        row.set("seq", (long) size() + 1);
        add(row);
        return row;
    }
}
