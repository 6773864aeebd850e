/*
 * Stand-in for the host platform: the result of an operation: whether it succeeded, the ids it
 * ran on, its error message and the errors its checks found on rows.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private boolean success = true;

    private String message;

    private final List<Object> successPkIds = new ArrayList<>();

    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return validateResult.getValidateErrors().stream().flatMap(result -> result.getAllErrorInfo().stream())
            .collect(Collectors.toList());
    }

    /** Whether the workflow asks who takes the next step; the stand-in workflow never does. */
    public boolean isNeedWfAssignPersons() {
        return false;
    }
}
