/*
 * Helpers of the contract file pages: the version of a sign company in effect on a date.
 */
package kd.hr.hlcm.business.domian.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 合同档案帮助类
 */
public final class ContractFileHelper {

    private ContractFileHelper() {
    }

    /**
     * 合同主体在某日生效的历史版本：同一boid，生效日期不晚于该日且失效日期不早于该日；无则返回null
     */
    public static DynamicObject getActualSignCompanyHis(long signCompanyId, Date date) {
        return CommonRepository.queryOne("hbss_signcompany", "id,boid,bsed,bsled", new QFilter[] {
            new QFilter("boid", QCP.equals, signCompanyId), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)});
    }
}
