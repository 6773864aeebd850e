/*
 * Import plugin for contract-end application bills. After the parent's context setup, it registers
 * an extra lookup attribute and installs HRContractApplyEndValidatorHandler as the custom
 * validator. Just before the operation runs, it fills each bill from the employee's personnel
 * data, the current user and the employee's old contract.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.hrimptplugin.HRContractImportPlugin;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class HRContractApplyEndPlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        super.afterInitContext(args);
        // 注册外部查询业务对象数据包
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);
        // The outer map is new, so computeIfAbsent always creates the inner map here. It maps
        // adminororg on hlcm_contractapplyend to be matched by id. The sizes are capacity hints
        // only.
        Map<String, String> map = extF7Imptattrs.computeIfAbsent("hlcm_contractapplyend", val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    /**
     * 添加自定义校验器
     *
     * @param args
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // A fresh handler is built on each call, so its contract number set starts empty for each
        // validator setup.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyEndValidatorHandler());
    }

    /**
     * 调用操作之前执行的方法
     *
     * @param args
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Unlike the validator, this passes null instead of a result map and uses the overload
        // without an import log. Only person info is needed here.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        // The operating user is loaded once, outside the loop, and shared by every bill.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Bills whose employee id has no entry in the person map are left unchanged.
            if (personInfo != null) {
                // 将人员档案中的数据设置到新增或者修改的单据中
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
                // 设置关联合同
                HRSignImportCommonUtils.setOldContract(dy, personInfo);
            }
        }
    }

}
