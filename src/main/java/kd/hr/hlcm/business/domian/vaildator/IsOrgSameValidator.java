/*
 * The chosen employee's assignment must belong to the bill's business organisation when the bill
 * names one.
 */
package kd.hr.hlcm.business.domian.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 组织一致性校验
 */
public class IsOrgSameValidator extends ValidatorBase {

    @Override
    public Object validate(DynamicObject signObj) {
        DynamicObject assignment = signObj.getDynamicObject("assignment");
        long billOrg = signObj.getLong("org.id");
        if (assignment == null || billOrg == 0L || billOrg == assignment.getLong("org.id")) {
            return null;
        }
        return ResManager.loadKDString("所选员工的人事管理组织与单据的业务组织不一致，请重新选择。", "IsOrgSameValidator_0",
            "hr-hlcm-business", new Object[0]);
    }
}
