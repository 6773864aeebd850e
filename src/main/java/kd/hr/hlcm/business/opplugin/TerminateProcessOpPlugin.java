/*
 * The operation logic of terminating the process of sign applications: each bill is left
 * terminated (handle status 3) with the reason and description given in the operation's option.
 */
package kd.hr.hlcm.business.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 终止流程操作插件
 */
public final class TerminateProcessOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String reason = getOption().getVariableValue("terminateReason");
        for (DynamicObject bill : e.getDataEntities()) {
            bill.set("handlestatus", HandleStatusEnum.PROCESSEND.getCombKey());
            bill.set("terminatereason", HRStringUtils.isEmpty(reason) ? null : Long.valueOf(reason));
            bill.set("terminatereasondesc", getOption().getVariableValue("terminateReasonDesc"));
            CommonRepository.saveOne(bill.getDataEntityType().getName(), bill);
        }
    }
}
