/*
 * List of fixed protocol files that refreshes itself after one of three delete operations succeeds
 * for at least one record.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * @Description  保密协议、培训协议、竞业限制协议页面列表
 */
public final class ContractFileFixedCommonListPlugin  extends FixedFileListPlugin  {

    /**
     * Keys returned by getOpKeyList, which afterDoOperation checks before deciding to refresh.
     */
    private final List<String> opKeyList = Lists.newArrayList("delete_init",
            "deleteemp_init", "deleteother_init");

    public List<String> getOpKeyList() {
        return opKeyList;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (getOpKeyList().contains(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            List<Object> successPkIds = operationResult.getSuccessPkIds();

            // A delete that succeeded for no record leaves the list as it is, with no reload.
            if (successPkIds.size() != 0) {
                this.getView().invokeOperation("refresh");
            }
        }
    }

}
