/*
 * Stand-in for the host platform: runs an operation of a form on rows given by id, as the host's
 * operation service does; an id with no stored row is an error of that row.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.host.Host;
import kd.bos.host.Operations;
import kd.bos.host.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String formId, Object[] pkValues, OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        ValidateResult missing = new ValidateResult();
        for (Object pkValue : pkValues) {
            DynamicObject row = Store.get(formId, pkValue);
            if (row == null) {
                missing.addErrorInfo(new OperateErrorInfo(pkValue, "no such row: " + formId + " " + pkValue));
            } else {
                rows.add(row);
            }
        }
        OperationResult result = Operations.execute(formId, operateKey, rows, option);
        if (!missing.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().addValidateError(missing);
            result.setSuccess(false);
            result.setMessage(result.getMessage() == null ? "no such rows" : result.getMessage());
        }
        Host.log(null, "operation " + operateKey + " on " + formId + " " + Arrays.toString(pkValues) + ": "
            + (result.isSuccess() ? "success" : "failed: " + result.getMessage()) + (option.getVariables().isEmpty() ? "" : " " + option.getVariables()));
        return result;
    }
}
