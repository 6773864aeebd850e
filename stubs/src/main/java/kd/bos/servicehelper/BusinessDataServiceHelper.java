/*
 * Stand-in for the host platform: loads rows of an entity from the store.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** A new, empty row of the entity. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName));
    }

    /** The row with that primary key, or null; all its properties are loaded. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    /** The rows passing every filter; all their properties are loaded. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters == null ? null : Arrays.asList(filters)).toArray(new DynamicObject[0]);
    }
}
