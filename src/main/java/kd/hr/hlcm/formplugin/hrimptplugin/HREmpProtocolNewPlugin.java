/*
 * Import plugin for the new-contract entity: it adjusts import context, installs the new-contract
 * validator and, before the save operation runs, fills employee-derived and operator fields on
 * each built object. Person data is looked up again from the import rows, indexed by person id and
 * matched through each object's employee id.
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

public class HREmpProtocolNewPlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        super.afterInitContext(args);
        // Registers an extra import attribute for hlcm_empprotocolnew so the adminororg field is
        // matched by "id".
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);
        Map<String, String> map = extF7Imptattrs.computeIfAbsent("hlcm_empprotocolnew", val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Replaces the custom validator slot with a new handler instance, so its per-instance
        // number set starts empty.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpProtocolNewValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Passes null instead of an import log, since validation is over and no row errors are
        // written here.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        long currUserId = RequestContext.get().getCurrUserId();
        // The current user's id and name are loaded once and applied to every object as the
        // operating person.
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);

        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Objects whose employee id has no person data are left unchanged.
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
            }
        }
    }
}
