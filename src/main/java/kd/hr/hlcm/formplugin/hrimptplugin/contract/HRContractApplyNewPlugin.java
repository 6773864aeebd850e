/*
 * Import plugin for new contract application bills. After the parent sets up the context, it
 * registers an adminororg lookup by id for hlcm_contractapplynew and installs
 * HRContractApplyNewValidatorHandler as the custom validator. Before the operation runs, it copies
 * personnel-file and person data, plus the current user, onto each bill whose employee is found.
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

public class HRContractApplyNewPlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        super.afterInitContext(args);
        // 注册外部查询业务对象数据包
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);
        // computeIfAbsent always creates the inner map because the outer map was just created. The
        // numbers passed are only initial capacities.
        Map<String, String> map = extF7Imptattrs.computeIfAbsent("hlcm_contractapplynew", val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    /**
     * 添加自定义校验器
     * @param args
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // A new validator per call, so no contract numbers carry over from an earlier validator
        // setup.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyNewValidatorHandler());
    }

    /**
     * 调用操作之前执行的方法
     * @param args
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Null is passed for the personnel-file result map because only person info is used in
        // this step.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        // Re-keyed by person id so each bill can be matched through its employee.id value.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        long currUserId = RequestContext.get().getCurrUserId();
        // The user record is fetched once and passed to setPersonInfo for every bill.
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // A bill whose employee id is not in the map is saved without these fields filled.
            // Unlike the end plugin, no old contract is linked here.
            if (personInfo != null){
                // 将人员档案中的数据设置到新增或者修改的单据中
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
            }
        }
    }

}
