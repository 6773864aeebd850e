/*
 * Stand-in for the host platform: reads, saves and updates the rows of one entity in the store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The row with that primary key, or null; all its properties are loaded. */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        return Store.get(entityName, pk);
    }

    /** The row with that primary key, or null. */
    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public void saveOne(DynamicObject row) {
        Store.save(row);
    }

    /** Stores a row that is already stored. */
    public void updateOne(DynamicObject row) {
        if (Store.get(entityName, row.getPkValue()) == null) {
            throw new IllegalStateException("no " + entityName + " row " + row.getPkValue() + " to update");
        }
        Store.save(row);
    }

    /** The rows passing every filter, sorted by the order-by text ("a asc,b desc"). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        java.util.List<DynamicObject> rows = Store.query(entityName, filters == null ? null : Arrays.asList(filters));
        Store.sort(rows, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    /** Whether a row with that primary key is stored. */
    public boolean isExists(Object pk) {
        return Store.get(entityName, pk) != null;
    }

    /** A new, unsaved row of the entity. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return queryOriginalArray(null, filters);
    }

    /** Deletes the rows passing every filter. */
    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.query(entityName, Arrays.asList(filters))) {
            Store.delete(entityName, row.getPkValue());
        }
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
        return rows;
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters == null ? null : Arrays.asList(filters)).toArray(new DynamicObject[0]);
    }
}
