/*
 * Tells which kind of application a bill form is: labour contract new, renew or change (NRC),
 * labour contract cancel or end (D), employee protocol new (N) or relieve (D), other agreement
 * new (FS N); and brings the hired persons' start status in step when bills change status.
 */
package kd.hr.hlcm.business.utils;

import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 劳动合同业务公共方法
 */
public final class HLCMCommonBusUtils {

    private static final Set<String> CON_NRC = Set.of("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange");

    private static final Set<String> CON_D = Set.of("hlcm_contractapplycancel", "hlcm_contractapplyend");

    private HLCMCommonBusUtils() {
    }

    /**
     * 劳动合同新签、续签、变更申请
     */
    public static boolean conNRCBoolean(String entityId) {
        return CON_NRC.contains(entityId);
    }

    /**
     * 劳动合同解除、终止申请
     */
    public static boolean conDBoolean(String entityId) {
        return CON_D.contains(entityId);
    }

    /**
     * 用工协议新签申请
     */
    public static boolean ygNBoolean(String entityId) {
        return "hlcm_empprotocolnew".equals(entityId);
    }

    /**
     * 用工协议解除申请
     */
    public static boolean ygDBoolean(String entityId) {
        return "hlcm_empprotocolrelieve".equals(entityId);
    }

    /**
     * 其他附属协议新签申请
     */
    public static boolean fsNBoolean(String entityId) {
        return "hlcm_otheragreements".equals(entityId);
    }

    /**
     * 单据状态变化后同步已入职人员的发起状态
     */
    public static void syncHiredPersonWhenBillStatusChange(List<Long> billIds) {
        SyncStartStatusService.getInstance().syncHirePersonStartStatus(CommonRepository.query("hlcm_contractapplybase",
            "employee,postype,handlestatus", new QFilter[] {new QFilter("id", "in", billIds)}));
    }
}
