/*
 * Reads rows of the labour-contract entities; the queries go through CommonRepository.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 劳动合同通用数据仓库
 */
public final class HLCMCommonRepository {

    private HLCMCommonRepository() {
    }

    /**
     * 按主键查询，无数据时返回null
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectFields, Object pk) {
        return CommonRepository.queryDynamicObjectByPk(entityName, selectFields, pk);
    }

    /**
     * 按条件查询
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter[] filters) {
        return CommonRepository.query(entityName, selectFields, filters);
    }
}
