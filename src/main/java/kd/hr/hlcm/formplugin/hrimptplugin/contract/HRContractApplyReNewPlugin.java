/*
 * Drives the import of contract renewal applications, hooked into the import framework's
 * lifecycle. After context setup it tells the importer how to match the admin-org reference field.
 * It then swaps in the renewal validator. Before the save operation runs, it resolves the imported
 * employees again and fills each generated bill with personnel-file, person, operator and
 * original-contract data.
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

public class HRContractApplyReNewPlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // The parent's context setup runs first, and the extra reference-field settings are added
        // after it.
        super.afterInitContext(args);

        // 设置mdf属性id类型的固定值
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);
        // Under entity hlcm_contractapplyrenew, the adminororg field is mapped to "id", so the
        // import matches that reference by id.
        Map<String, String> map = extF7Imptattrs.computeIfAbsent("hlcm_contractapplyrenew", val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");

        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    /**
     * 附加校验
     *
     * @param args args
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        //使用合同续签定制校验
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyReNewValidatorHandler());
    }

    /**
     * 生成单据前，填写人员信息
     *
     * @param args args
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // No import log is passed here, unlike in the validator, because row errors were already
        // reported during validation.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        // Re-keyed by person id so each bill can be matched through its employee.id value.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        // The operator is loaded once for all bills, with only id and name, and stamped onto each
        // bill.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            // A bill whose employee id has no resolved person info is left untouched by the three
            // fill steps below.
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            if (personInfo != null) {
                // 设置人事附本ID
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                // 填写人员信息
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
                // 设置原劳动合同
                HRSignImportCommonUtils.setOldContract(dy, personInfo);
            }
        }
    }
}
