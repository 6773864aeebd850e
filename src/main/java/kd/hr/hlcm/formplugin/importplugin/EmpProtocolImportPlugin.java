/*
 * Validates rows imported into employment-protocol bills through the same SignImportBasePlugin
 * hooks as the labor-contract import, but against protocol-eligible labor relation categories
 * loaded once in the constructor. doCheckErManFile checks employment status and, for the protocol
 * new and relieve entities, that the employee has exactly one eligible category.
 * checkContractEntry validates attached agreement or termination entries, rewrites or records
 * their numbers and runs the HRContractImportUtils entry checks. Every check returns an empty
 * string on success and a localized message otherwise; the virtual-field and base-data hooks
 * contribute nothing.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.formplugin.hrimptplugin.contract.HRContractImportUtils;

/**
 * 人事用工协议导入插件
 *
 */
public final class EmpProtocolImportPlugin extends SignImportBasePlugin {

    /**
     * Entries are logged under SignImportBasePlugin's logger name, not under this class's name.
     */
    private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);

    /**
     * Category ids allowed to sign an employment protocol, read once per instance through
     * parseYgLaborTypes.
     */
    private Set<Long> ygLaborTypes;

    public EmpProtocolImportPlugin() {
        super();
        ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();
    }

    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, boolean isIshired) {
        // Unlike the contract import there is no position type check; failures accumulate, and an
        // empty result means the employee passed.
        StringBuilder stringBuilder = new StringBuilder();

        LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},isIshired{},laborRelTypeClsId:{}",
                posTypeId, isIshired, laborRelTypeClsId);
        if(!isIshired) {
            stringBuilder.append(ResManager.loadKDString("该员工已不在职；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        }

        String entityId = this.getView().getEntityId();
        // The category check applies only to the protocol new and relieve entities.
        if("hlcm_empprotocolnew".equals(entityId) || "hlcm_empprotocolrelieve".equals(entityId)) {
            // When several categories are present, all their names are joined with a full-width
            // comma into the message, so ids mapping to names A and B give "A，B".
            if(!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) { // 用工关系类型分类必须存在且唯一
                String labRelTypeNames = laborRelTypeClsId.stream().map(id -> LabRelTypeEnum.getValueByKey(id))
                        .collect(Collectors.joining("，"));
                stringBuilder.append(ResManager.loadKDString("导入员工需为实习类/外部类，该员工属于“%s”，不符合数据规范，请修改。", "EmpProtocolImportPlugin_3", "hr-hlcm-formplugin", labRelTypeNames));
            } else if(!CollectionUtils.isEmpty(laborRelTypeClsId) && ygLaborTypes.contains(laborRelTypeClsId.get(0))) {
                // A single eligible category passes and is only logged, here at warn level.
                LOGGER.warn("laborRelTypeClsId|{}", laborRelTypeClsId);
            } else {
                // This branch covers an empty list or a single ineligible category: the message
                // names the employee's category, or nothing when the list is empty, and lists the
                // eligible names from parseConLaborName.
                stringBuilder.append(String.format(Locale.ROOT, ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订用工协议的用工关系类型分类范围内（%2$s）。", "EmpProtocolImportPlugin_21", "hr-hlcm-formplugin", new Object[0]),
                        CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)),
                        IDevConfigService.getInstance().parseConLaborName(this.ygLaborTypes)));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 导入协议的结构，检查机制
     * @param dataMap
     * @param contractNumberSet
     * @param existOtherCodeRule  系统是否存在“其他附属协议的编码规则”
     * @param entityId
     * @return
     */
    @Override
    protected String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean existOtherCodeRule, String entityId) {
        String msg;
        Boolean importEntry;
        boolean oldTemplate = false;
        // Only hlcm_empprotocolnew reads issignother and can hit the old-template message;
        // hlcm_contractapplycancel uses issignprotocol, and every other entity, including
        // hlcm_empprotocolrelieve, returns an empty result.
        if ("hlcm_empprotocolnew".equals(entityId)) {
            if (!dataMap.containsKey("issignother")) {
                // 旧模版生成，使用新模版导入要给以提示
                oldTemplate = true;
            }
            importEntry = (Boolean) dataMap.get("issignother");
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；", "ContractImportPlugin_2", "hr-hlcm-formplugin");
        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
            importEntry = (Boolean) dataMap.get("issignprotocol");
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；", "ContractImportPlugin_3", "hr-hlcm-formplugin");

        } else {
            return "";
        }

        // This returns before any entry is read, so an old template never reaches the entry
        // checks.
        if (oldTemplate) {
            return ResManager.loadKDString("导入模版已更新，请重新下载新模版再进行导入。", "ContractImportPlugin_7", "hr-hlcm-formplugin");
        }

        // 其他附属协议校验
        JSONArray entryArray = (JSONArray) dataMap.get("entryentity");
        // With the flag true, entries are validated in order and the first failure is returned; a
        // missing array passes, and a null flag counts as false.
        if (importEntry != null && importEntry) {
            if (entryArray == null) {
                return "";
            }

            for (int i = 0; i< entryArray.size(); i++) {
                JSONObject entry = entryArray.getJSONObject(i);
                // Period errors take precedence over number errors on the same entry.
                String checkPeroidMsg = this.checkPeroid(entry.get("entryperiod"));
                if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
                    return checkPeroidMsg;
                }
                // The number is overwritten even when one was imported, and such entries are not
                // tracked in contractNumberSet.
                if (existOtherCodeRule) {
                    // 存在“其他附属协议的编码规则”，编码为空则为其设置默认值，避免导入时必输校验
                    entry.put("entrycontractnumber", "LDHT-20020231-00001");
                } else {
                    // 不存在，必须要求导入“合同编号”
                    if (null == entry.get("entrycontractnumber")) {
                        return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。", "ContractImportPlugin_4", "hr-hlcm-formplugin");
                    }
                    String contractNumber = (String) entry.get("entrycontractnumber");
                    // The caller's set spans every entry checked with it, so a repeated number is
                    // rejected at its second occurrence.
                    if (contractNumberSet.contains(contractNumber)) {
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
                    } else {
                        contractNumberSet.add(contractNumber);
                    }
                }

                // These run for each entry that passed the period and number checks, receiving the
                // entity id; nothing they return affects this method's result.
                HRContractImportUtils.checkEmpProtocolNew(entityId, entry);
                HRContractImportUtils.checkEmpProtocolRelieve(entityId, entry);
            }
        } else {
            // With the flag false or unset, any entries present are rejected with the
            // bill-specific hint.
            if (entryArray != null && entryArray.size() > 0) {
                return msg;
            }
        }

        return "";
    }

    /**
     * A null period passes. Otherwise the value must be numeric per StringUtils.isNumeric and lie
     * in [0, 9999.9] with at most one decimal place, so "9999.9" passes and "9999.95" fails on
     * both scale and bound.
     */
    private String checkPeroid(Object periodField) {
        if (null != periodField) {
            String period = (String) periodField;
            boolean periodError = true;
            // 是否是数值
            boolean isNumeric = StringUtils.isNumeric(period);
            if (isNumeric) {
                BigDecimal periodBigDecimal = new BigDecimal(period);
                if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0 && periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0 && periodBigDecimal.scale() <= 1) {
                    // 可输入范围为[0.0，9999.9]
                    periodError = false;
                }
            }
            if (periodError) {
                return ResManager.loadKDString("合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。", "ContractImportPlugin_6", "hr-hlcm-formplugin");
            }
        }
        return "";
    }


    /**
     * No virtual fields are filled for protocol bills.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {

    }

    /**
     * No base data is preloaded; each call returns a new empty map.
     */
    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillId) {
        return Maps.newHashMap();
    }

}
