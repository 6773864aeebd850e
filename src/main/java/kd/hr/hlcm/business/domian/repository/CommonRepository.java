/*
 * Reads rows of any entity by filters, and saves rows, through the host's data service.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用数据仓库
 */
public final class CommonRepository {

    /**
     * Every repository read and save in the document comes through this class, one call at a time.
     */
    private CommonRepository() {
    }

    /**
     * 按条件查询
     */
    public static DynamicObject[] query(String entityName, String selectFields, QFilter[] filters) {
        // A new HRBaseServiceHelper is built for the entity on every call. The other repositories
        // send their reads through here, and some pass null or an empty string as the field list.
        return new HRBaseServiceHelper(entityName).queryOriginalArray(selectFields, filters);
    }

    /**
     * 按主键查询，无数据时返回null
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectFields, Object pk) {
        return new HRBaseServiceHelper(entityName).queryOne(selectFields, pk);
    }

    /**
     * 按id查询，无数据时返回null
     */
    public static DynamicObject queryById(String entityName, String selectFields, Object id) {
        // Same lookup as queryDynamicObjectByPk, with the id passed on unchanged as the primary
        // key.
        return queryDynamicObjectByPk(entityName, selectFields, id);
    }

    /**
     * 按条件查询第一条，无数据时返回null
     */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(entityName, selectFields, filters);
        // The filters set no order, so when several rows match, the row returned is whichever the
        // data service lists first. An empty result gives null, which getBosUserId, for example,
        // turns into 0.
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 保存一行数据
     */
    public static void saveOne(String entityName, DynamicObject dynamicObject) {
        // Each save uses its own new helper, so a caller that saves several rows calls this once
        // per row.
        new HRBaseServiceHelper(entityName).saveOne(dynamicObject);
    }
}
