/*
 * Keeps the start status of the people the workbench lists in step with their sign applications:
 * the contract pre-warnings (hlcm_prewarn) and the hired persons (hlcm_hiredperson) of a bill's
 * employee and position type take the bill's handle status.
 */
package kd.hr.hlcm.business.domian.prewarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 发起状态同步服务
 * <p>
 * 发起状态与处理状态同值（待提交、流程中、已终止、已归档）。
 */
public final class SyncStartStatusService {

    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    private SyncStartStatusService() {
    }

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    /**
     * 单据员工、岗位类型的合同预警取单据的处理状态
     */
    public void syncSignBillHandleStatusToPreWarn(DynamicObject signBill) {
        sync("hlcm_prewarn", "contract.postype", signBill);
    }

    /**
     * 各单据员工、岗位类型的已入职人员取单据的处理状态
     */
    public void syncHirePersonStartStatus(DynamicObject[] signBills) {
        for (DynamicObject signBill : signBills) {
            sync("hlcm_hiredperson", "empposrel.postype", signBill);
        }
    }

    private static void sync(String entityName, String posTypeProperty, DynamicObject signBill) {
        DynamicObject[] rows = CommonRepository.query(entityName, "id,startstatus", new QFilter[] {
            new QFilter("employee", "=", signBill.getLong("employee")), new QFilter(posTypeProperty, "=", signBill.getLong("postype"))});
        for (DynamicObject row : rows) {
            row.set("startstatus", signBill.getString("handlestatus"));
            CommonRepository.saveOne(entityName, row);
        }
    }
}
