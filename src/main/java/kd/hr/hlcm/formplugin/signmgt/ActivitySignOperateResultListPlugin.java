/*
 * When a "consent" operation on the list fails validation, this collapses all its error entries
 * into one entry per record, so each failing row is reported once, prefixed with the employee's
 * name and number. All errors from every validate result are pooled and grouped by primary key.
 * The matching employee rows are fetched in one batch lookup. The merged list is then written back
 * into the first validate result, and every other validate result is emptied.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;

/**
 * 同意操作校验失败时，按活动合并错误信息并在前面加上员工姓名与工号
 */
public final class ActivitySignOperateResultListPlugin extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only the "consent" operation is reworked, and only when validation produced at least one
        // error; results of every other operation pass through unchanged.
        if (StringUtils.equals("consent", operateKey)) {
            if (operationResult != null && operationResult.getValidateResult().errorSize() > 0) {
                List<OperateErrorInfo> errInfos = new LinkedList<>();
                List<ValidateResult> validateErrors = afterDoOperationEventArgs.getOperationResult().getValidateResult().getValidateErrors();
                validateErrors.forEach(validateResult -> errInfos.addAll(validateResult.getAllErrorInfo()));
                // Errors are grouped by their primary key, which is cast to Long, so every error
                // entry must carry a Long key.
                Map<Long, List<OperateErrorInfo>> errInfoMap = errInfos.stream().collect(Collectors.groupingBy(errorInfo -> (Long) errorInfo.getPkValue()));

                Set<Long> pkList = errInfos.stream().map(errorInfo -> (Long) errorInfo.getPkValue()).collect(Collectors.toSet());
                // One batch lookup by the collected keys returns each activity's employee data;
                // Collectors.toMap below requires the returned "id" values to be unique.
                DynamicObject[] employInfoArr = ISignActivity.getInstance().getSignActivityEmployInfoByActivityId(pkList);
                Map<Long, DynamicObject> employInfoMap = Arrays.stream(employInfoArr).collect(Collectors.toMap(dy -> dy.getLong("id"),dy-> dy));
                List<OperateErrorInfo> retErrorInfos = new LinkedList<>();
                errInfoMap.forEach((pk, errorInfos) -> {
                    // The group's first error object carries the merged text; for messages "A" and
                    // "B" it ends up as "A B".
                    OperateErrorInfo operateErrorInfo = errorInfos.get(0);
                    Long pkValue = (Long) operateErrorInfo.getPkValue();
                    DynamicObject employeeDy = employInfoMap.get(pkValue);
                    if (errorInfos.size() > 1) {
                        for (int i = 1; i < errorInfos.size(); i++) {
                            operateErrorInfo.setMessage(operateErrorInfo.getMessage() + " " + errorInfos.get(i).getMessage());
                        }
                    }
                    if (employeeDy != null) {
                        // The message becomes name（number）：message; if no employee row matches the
                        // key, the merged text is left without a prefix.
                        String message = employeeDy.getString("signapply.empname") + "（" + employeeDy.getString("signapply.empnumber") + "）：" + operateErrorInfo.getMessage();
                        operateErrorInfo.setMessage(message);
                    }
                    retErrorInfos.add(operateErrorInfo);
                });
                // All merged errors go into the first validate result and the others are cleared,
                // so no message is shown twice.
                validateErrors.get(0).setAllErrorInfo(retErrorInfos);
                if (validateErrors.size() > 1) {
                    for (int i = 1; i < validateErrors.size(); i++) {
                        validateErrors.get(i).setAllErrorInfo(Collections.emptyList());
                    }
                }
            }
        }
    }
}
