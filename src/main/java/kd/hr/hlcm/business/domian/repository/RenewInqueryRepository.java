/*
 * Reads and saves renewal inquiry bills (hlcm_renewinquery) through the host's data service.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 续签意愿问询数据仓库
 */
public final class RenewInqueryRepository {

    /**
     * Entity of every read and save in this class.
     */
    private static final String ENTITY = "hlcm_renewinquery";

    private static final RenewInqueryRepository INSTANCE = new RenewInqueryRepository();

    private RenewInqueryRepository() {
    }

    public static RenewInqueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询问询单（含分录和原合同）
     */
    public DynamicObject[] queryByIds(Object[] ids) {
        // Passes a null field list to CommonRepository.query, as ContractRepository does for
        // contracts.
        return CommonRepository.query(ENTITY, null, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * 保存问询单
     */
    public void saveInqueryData(DynamicObject[] inqueries) {
        for (DynamicObject inquery : inqueries) {
            // One saveOne call per bill, in array order.
            CommonRepository.saveOne(ENTITY, inquery);
        }
    }
}
