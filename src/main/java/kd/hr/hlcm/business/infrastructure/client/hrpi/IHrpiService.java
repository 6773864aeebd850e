/*
 * Client of the personnel module (hrpi): the fields of an employee's card, read by assignment.
 */
package kd.hr.hlcm.business.infrastructure.client.hrpi;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员信息服务客户端
 */
public final class IHrpiService {

    private static final IHrpiService INSTANCE = new IHrpiService();

    private IHrpiService() {
    }

    public static IHrpiService getInstance() {
        return INSTANCE;
    }

    /**
     * 任职经历对应人员的名片字段（姓名、工号、头像、公司、部门、岗位、上级等），无数据时为空
     */
    public Map<String, Object> getCardFieldsByAssignmentId(long assignmentId) {
        return HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getCardFields", new Object[] {assignmentId});
    }
}
