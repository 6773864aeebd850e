/*
 * Import plugin for other-agreement bills built on the contract import hooks. It declares that
 * adminororg is matched by id. It installs a custom validator and, before the save operation,
 * copies employee, person and main contract data onto each imported object. These steps rely on
 * the parent's beforeValidate having written adminororg as an id reference.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.utils.HLCMCommonPluginUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 其它协议导入插件类
 */
public class HREmpOtherProtocolPlugin extends HRContractImportPlugin implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        super.afterInitContext(args);
        // Maps entity id to field to match attribute. Only hlcm_otheragreements.adminororg is
        // registered, matched by "id" to agree with the "$imptattr" the parent writes.
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);

        Map<String, String> map;
        // 其它协议
        map =
            extF7Imptattrs.computeIfAbsent("hlcm_otheragreements",
                val -> Maps.newHashMapWithExpectedSize(3));
        map.put("adminororg", "id");

        // 填充
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Replaces the custom validator slot with HREmpOtherProtocolValidatorHandler, built from
        // the same event args.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpOtherProtocolValidatorHandler(args));
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);

        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        // The "main_contract" custom parameter is read as a map from contract number to contract
        // object. It may be absent, and setValVirtualFieldMainContract tolerates that.
        Map<String, DynamicObject> contractMap = (Map<String, DynamicObject>) customParams.get("main_contract");
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson=CommonRepository.queryById("bos_user", "id,name", currUserId);
        // Bill data is keyed by primary key so each saved object can find its source JSON by its
        // own id. Collectors.toMap throws if two bills share a pkId.
        Map<Object, ImportBillData> billDataMap = args.getImportBillDatas().stream().collect(Collectors.toMap(item->item.getPkId(),item-> item));
        for(Object obj : args.getDynamicObjects()){
            DynamicObject dy = (DynamicObject) obj;
            //补充员工的任职经历中的信息、人员信息中的部分信息到行信息中
            long pid = dy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy,personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy,personInfo,opPerson);
                //主协议赋值
                setValVirtualFieldMainContract(dy, contractMap);
                HLCMCommonPluginUtils.entryNumberFSImportSet(dy);
                HLCMCommonPluginUtils.entryPeriodTypeClearFiledValue(dy);
            }
            // The object's id is assumed to equal a bill pkId. When the imported row left
            // periodunit out, the field is cleared to null so no value is kept that the file did
            // not supply.
            JSONObject hlcmOtheragreementsJSONObject = billDataMap.get(dy.get("id")).getData().getJSONObject("hlcm_otheragreements");
            if (hlcmOtheragreementsJSONObject != null && !hlcmOtheragreementsJSONObject.containsKey("periodunit")) {
                dy.set("periodunit",null);
            }
        }

    }

    /**
     * 主协议赋值
     * @param dy dy
     * @param contractMap contractMap
     */
    public static void setValVirtualFieldMainContract(DynamicObject dy, Map<String, DynamicObject> contractMap) {
        // Does nothing when the contract map is empty or missing, or when the row has no
        // maincontractimport reference.
        DynamicObject contractImportObj = (DynamicObject) dy.get("maincontractimport");
        if (HRObjectUtils.isEmpty(contractMap) || contractMap.isEmpty() || HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }

        // The referenced contract's number is the map key. An unknown number leaves maincontract
        // unchanged.
        String number = contractImportObj.getString("number");
        DynamicObject contractFile = contractMap.get(number);
        if (HRObjectUtils.isEmpty(contractFile)) {
            return;
        }

        // 主协议
        dy.set("maincontract", contractFile);
    }
}
