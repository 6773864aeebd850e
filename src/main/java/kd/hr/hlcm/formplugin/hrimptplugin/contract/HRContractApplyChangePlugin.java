/*
 * Import plugin for labour-contract change applications, built on the shared contract import
 * plugin. It registers an id-based lookup for adminororg and installs the change-specific
 * validator. Just before the operation runs, it fills each built bill with employment, person,
 * operator and original-contract data.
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

/***
 *  劳动合同变更申请导入插件
 * @see HRContractImportPlugin
 */
public class HRContractApplyChangePlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {

        // The parent's context setup runs before the change-application lookup attribute is added.
        super.afterInitContext(args);
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);

        // Under the change-application entity, adminororg is matched by its id when lookup values
        // are resolved.
        Map<String, String> fFixAttr = extF7Imptattrs.computeIfAbsent("hlcm_contractapplychange", (val) -> Maps.newHashMapWithExpectedSize(3));
        fFixAttr.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        /*自定义校验，用户需要先实现AbstractValidateHandler抽象类，
        然后在这里设置新的实现对象, 即可使用新的自定义校验实现 */
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyChangeValidatorHandler());
    }


    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        //保存前通过工号及任职经历id获取人员信息
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        // Re-keys the looked-up persons by person id so bills can be matched through employee.id.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        //当前操作人
        long currentUserId = RequestContext.get().getCurrUserId();
        // The operator is loaded once and reused for every bill.
        DynamicObject operPersonInfo = CommonRepository.queryById("bos_user", "id,name", currentUserId);
        for (Object dynamicObject : args.getDynamicObjects()) {
            DynamicObject contractDy = (DynamicObject) dynamicObject;
            long personId = contractDy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(personId);
            // A bill whose employee id has no looked-up person is left as built.
            if (personInfo != null) {
                //当前人员任职经历信息设置
                HRSignImportCommonUtils.setErmanfileInfo(contractDy, personInfoMap);
                //设置人员信息
                //设置劳动关系信息
                HRSignImportCommonUtils.setPersonInfo(contractDy, personInfo, operPersonInfo);
                //原合同信息
                HRSignImportCommonUtils.setOldContract(contractDy, personInfo);
            }
        }
    }
}
