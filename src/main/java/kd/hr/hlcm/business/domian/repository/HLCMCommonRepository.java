/*
 * Reads and updates rows of the labour-contract entities through the host's data service.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 劳动合同通用数据仓库
 */
public final class HLCMCommonRepository {

    /**
     * Static helpers only; the reads go through CommonRepository, while updates use their own
     * helper.
     */
    private HLCMCommonRepository() {
    }

    /**
     * 按主键查询，无数据时返回null
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectFields, Object pk) {
        // Delegates to CommonRepository, so a missing row likewise gives null.
        return CommonRepository.queryDynamicObjectByPk(entityName, selectFields, pk);
    }

    /**
     * 按条件查询
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter[] filters) {
        return CommonRepository.query(entityName, selectFields, filters);
    }

    /**
     * 更新一行已有数据
     */
    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        // Calls updateOne rather than saveOne, on a new helper for each call.
        new HRBaseServiceHelper(entityName).updateOne(dynamicObject);
    }
}
