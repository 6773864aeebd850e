/*
 * After successful list operations, updates the selected renewal inquiry bills and their old
 * contracts together. Each branch loads both sets through getSelectDatas, writes the same status
 * code to the bill's businessstatus and to the contract's inquerystatus, then saves each set
 * through its own repository.
 */
package kd.hr.hlcm.formplugin.renew;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.util.Pair;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.RenewInqueryRepository;
import kd.hr.hlcm.common.enums.RenewInqueryStatusEnum;

/**
 * @description: 续签问询申请单列表插件
 */
public final class RenewInqueryListPlugin extends HRDataBaseList {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Nothing is written when the operation returned no result or failed.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Status written by each operation: submit writes INQUERY, unsubmit writes TO_BE_INQUERY,
        // and submiteffect writes AGREE. Any other key does nothing.
        switch (operateKey) {
            case "submit":
                Pair<DynamicObject[], DynamicObject[]> datas = getSelectDatas();
                // 续签意愿问询申请单
                DynamicObject[] submitBills = datas.getKey();
                Arrays.stream(submitBills).forEach(dy -> dy.set("businessstatus", RenewInqueryStatusEnum.INQUERY.getCode()));
                // The bills and the contracts are saved in two separate calls, bills first.
                RenewInqueryRepository.getInstance().saveInqueryData(submitBills);
                // 旧合同
                DynamicObject[] submitContracts = datas.getValue();
                Arrays.stream(submitContracts).forEach(dy -> dy.set("inquerystatus", RenewInqueryStatusEnum.INQUERY.getCode()));
                ContractRepository.getInstance().save(submitContracts);
                break;
            case "unsubmit":
                Pair<DynamicObject[], DynamicObject[]> selectDatas = getSelectDatas();
                // 续签意愿问询申请单
                DynamicObject[] unsubmitBills = selectDatas.getKey();
                Arrays.stream(unsubmitBills).forEach(dy -> {
                    dy.set("businessstatus", RenewInqueryStatusEnum.TO_BE_INQUERY.getCode());
                    // Unsubmit also empties entryentity, which drops the node rows recorded for
                    // the earlier inquiry.
                    dy.set("entryentity", null);
                });
                RenewInqueryRepository.getInstance().saveInqueryData(unsubmitBills);
                // 旧合同
                DynamicObject[] contracts = selectDatas.getValue();
                Arrays.stream(contracts).forEach(dy -> {
                    dy.set("inquerystatus", RenewInqueryStatusEnum.TO_BE_INQUERY.getCode());
                });
                ContractRepository.getInstance().save(contracts);
                break;
            case "submiteffect":
                Pair<DynamicObject[], DynamicObject[]> pair = getSelectDatas();
                // 续签意愿问询申请单
                DynamicObject[] effectBills = pair.getKey();
                Arrays.stream(effectBills).forEach(dy -> dy.set("businessstatus", RenewInqueryStatusEnum.AGREE.getCode()));
                RenewInqueryRepository.getInstance().saveInqueryData(effectBills);
                // 旧合同
                DynamicObject[] effectContracts = pair.getValue();
                Arrays.stream(effectContracts).forEach(dy -> dy.set("inquerystatus", RenewInqueryStatusEnum.AGREE.getCode()));
                ContractRepository.getInstance().save(effectContracts);
                break;
            default:
                break;
        }
    }

    /**
     * 获取选中行的数据
     */
    private Pair<DynamicObject[], DynamicObject[]> getSelectDatas() {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        // The bills are reloaded by the selected primary keys. Their oldcontract.id values are
        // then used to load the matching contracts.
        DynamicObject[] bills = RenewInqueryRepository.getInstance().queryByIds(primaryKeyValues);
        List<Object> oldContractIds = Arrays.stream(bills).map(dy -> dy.get("oldcontract.id"))
                .collect(Collectors.toList());
        DynamicObject[] contracts = ContractRepository.getInstance().queryByPkValue(oldContractIds);
        return new Pair<>(bills, contracts);
    }
}
