/*
 * Import plugin for the contract-termination entity, following the same flow as the new-contract
 * plugin: it adds an id-matched adminororg attribute, installs the termination validator and,
 * before the operation runs, fills person and operator fields on each object. It also calls
 * setOldContract for every object whose employee has person data.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class HREmpProtocolRelievePlugin extends HRContractImportPlugin implements HRImportPlugin {
    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        super.afterInitContext(args);
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);
        // The attribute is registered under hlcm_empprotocolrelieve, the entity this plugin
        // serves.
        Map<String, String> map = extF7Imptattrs.computeIfAbsent("hlcm_empprotocolrelieve", val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpProtocolRelieveValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // The person lookup runs again from the import rows without a log, because errors are no
        // longer written at this stage.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);

        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Objects with no matching person data are skipped and get none of the three setters.
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
                // Runs after the person fields are set, using the same PersonInfo; this is the
                // only step that differs from the new-contract plugin.
                HRSignImportCommonUtils.setOldContract(dy, personInfo);
            }
        }
    }
}
