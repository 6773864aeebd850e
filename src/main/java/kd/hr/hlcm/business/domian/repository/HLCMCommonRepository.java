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
     * 按条件查询
     */
    public static DynamicObject[] queryDynamicObjects(String entityName, String selectFields, QFilter[] filters) {
        return CommonRepository.query(entityName, selectFields, filters);
    }
}
