/*
 * Services of the sign activities (hlcm_activity rows) of sign applications: ending the activity
 * instance of a stopped bill in the activity service, and the employee of each of some activities.
 */
package kd.hr.hlcm.business.domian.service.activity;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;

/**
 * 签署活动服务
 */
public final class ISignActivity {

    private static final ISignActivity INSTANCE = new ISignActivity();

    private ISignActivity() {
    }

    public static ISignActivity getInstance() {
        return INSTANCE;
    }

    /**
     * 终止单据当前的活动实例（单据没有活动实例时不处理）
     */
    public void terminateActivity(DynamicObject signBill) {
        long activityInsId = signBill.getLong("activityins");
        if (activityInsId != 0L) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "terminateActivityIns",
                new Object[] {activityInsId});
        }
    }

    /**
     * 签署活动及其签署单据的员工姓名、工号（signapply.empname、signapply.empnumber）
     */
    public DynamicObject[] getSignActivityEmployInfoByActivityId(Set<Long> activityIds) {
        return HLCMCommonRepository.queryDynamicObjects("hlcm_activity", "id,signapply.empname,signapply.empnumber",
            new QFilter[] {new QFilter("id", "in", activityIds)});
    }
}
