/*
 * Validates rows imported into labor-contract apply bills by implementing hooks declared in
 * SignImportBasePlugin. doCheckErManFile screens the employee's position type and employment
 * status. It also checks the labor relation type category against the contract-eligible
 * categories, which the constructor loads once. checkContractEntry validates the attached
 * other-agreement or termination entries, and on the way it rewrites entry numbers or records them
 * in a caller-supplied set. Both return an empty string when a row passes and a localized message
 * when it fails; the virtual-field and base-data hooks contribute nothing.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
import kd.hr.hlcm.common.enums.PostypeEnum;

/**
 * 人事合同导入插件
 *
 */
public final class ContractImportPlugin extends SignImportBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(ContractImportPlugin.class);
    /**
     * Category ids allowed to sign a labor contract, read from IDevConfigService once per plugin
     * instance in the constructor. doCheckErManFile tests the employee's single category against
     * this set and also passes the set to parseConLaborName to list the allowed names in its error
     * text.
     */
    private Set<Long> conLaborTypes;

    public ContractImportPlugin() {
        super();
        conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
    }

    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, boolean isIshired) {
        // Each failed check appends its message instead of returning early, so one row can report
        // several problems; an empty result means the employee passed.
        StringBuilder stringBuilder = new StringBuilder();

        // Only the FULL and EXPATRIATE position types are accepted; a null posTypeId is not in the
        // list, so it also produces the message.
        ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(), PostypeEnum.EXPATRIATE.getCombKey());
        if(!posTypeIds.contains(posTypeId)) {
            stringBuilder.append(ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；", "EmpProtocolImportPlugin_0", "hr-hlcm-formplugin"));
        }

        if(!isIshired) {
            stringBuilder.append(ResManager.loadKDString("该员工已不在职；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin"));
        }

        // The category check below runs only for these five contract apply entities; other
        // entities get only the position type and employment checks.
        Set<String> contractApplyTypeList = Sets.newHashSet("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange", "hlcm_contractapplycancel", "hlcm_contractapplyend");

        String entityId = getView().getEntityId();
        if(contractApplyTypeList.contains(entityId)) {
            // There are three outcomes: more than one category gives the employment-class message;
            // exactly one category that is in conLaborTypes passes and is only logged; an empty
            // list, or a single category outside the set, falls to the last branch.
            if(!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) { // 用工关系类型分类必须存在且唯一
                stringBuilder.append(ResManager.loadKDString("导入员工需为{雇佣类}", "ContractImportPlugin_0", "hr-hlcm-formplugin", new Object[0]));
            } else if (!CollectionUtils.isEmpty(laborRelTypeClsId) && conLaborTypes.contains(laborRelTypeClsId.get(0))) {
                LOGGER.info("laborRelTypeClsId|{}", laborRelTypeClsId);
            } else {
                // The first placeholder receives the employee's category name, or an empty string
                // when the list is empty; the second receives the names of all configured eligible
                // categories.
                stringBuilder.append(String.format(Locale.ROOT, ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订劳动合同的用工关系类型分类范围内（%2$s）。", "ContractImportPlugin_11", "hr-hlcm-formplugin", new Object[0]),
                        CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)),
                        IDevConfigService.getInstance().parseConLaborName(this.conLaborTypes)));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Nothing is filled for this bill type.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
    }

    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillId) {
        // No base data is preloaded for this bill; each call returns a new empty map.
        return Maps.newHashMap();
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
        // New, renew and change bills carry the issignother flag, while cancel bills use
        // issignprotocol; every other entity skips entry validation with an empty result.
        List<String> applyPages = Arrays.asList("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange");
        boolean oldTemplate = false;

        if (applyPages.contains(entityId)) {
            if (!dataMap.containsKey("issignother")) {
                // 旧模版生成，使用新模版导入要给以提示
                oldTemplate = true;
            }
            // If the key is present but its value is null, importEntry stays null, which is
            // treated the same as false below.
            importEntry = (Boolean) dataMap.get("issignother");
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；", "ContractImportPlugin_2", "hr-hlcm-formplugin");

        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
            importEntry = (Boolean) dataMap.get("issignprotocol");
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；", "ContractImportPlugin_3", "hr-hlcm-formplugin");

        } else {
            return "";
        }

        // An old template returns this message before any entry is inspected; cancel bills never
        // set oldTemplate.
        if (oldTemplate) {
            return ResManager.loadKDString("导入模版已更新，请重新下载新模版再进行导入。", "ContractImportPlugin_7", "hr-hlcm-formplugin");
        }

        // 其他附属协议校验
        JSONArray entryArray = (JSONArray) dataMap.get("entryentity");
        // With the flag true, entries are validated in order and the first failing entry's message
        // is returned; a missing entry array passes.
        if (importEntry != null && importEntry) {
            if (entryArray == null) {
                return "";
            }

            for (int i = 0; i< entryArray.size(); i++) {
                JSONObject entry = entryArray.getJSONObject(i);
                // The period is checked before the contract number, so an entry with both problems
                // reports only the period.
                String checkPeroidMsg = this.checkPeroid(entry.get("entryperiod"));
                if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
                    return checkPeroidMsg;
                }
                // Only an empty number gets the placeholder, and these entries never go into
                // contractNumberSet.
                if (existOtherCodeRule) {
                    // 存在“其他附属协议的编码规则”，编码为空则为其设置默认值，避免导入时必输校验
                    if (null == entry.get("entrycontractnumber")) {
                        entry.put("entrycontractnumber", "LDHT-20020231-00001");
                    }
                } else {
                    // 不存在，必须要求导入“合同编号”
                    if (null == entry.get("entrycontractnumber")) {
                        return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。", "ContractImportPlugin_4", "hr-hlcm-formplugin");
                    }
                    // contractNumberSet is supplied by the caller and keeps every number added
                    // across all entries checked with it; for entries numbered A, B, A, the third
                    // returns the duplicate message with A filled in.
                    String contractNumber = (String) entry.get("entrycontractnumber");
                    if (contractNumberSet.contains(contractNumber)) {
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
                    } else {
                        contractNumberSet.add(contractNumber);
                    }
                }
            }
        } else {
            // With the flag false or null, any non-empty entry list is rejected with the
            // bill-specific hint; an empty or missing list passes.
            if (entryArray != null && entryArray.size() > 0) {
                return msg;
            }
        }

        return "";
    }

    /**
     * A null period returns an empty string, so the period is optional; otherwise it must be a
     * non-negative number no larger than 9999.9 with at most one decimal place.
     */
    private String checkPeroid(Object periodField) {
        if (null != periodField) {
            String period = (String) periodField;
            boolean periodError = true;
            // 是否是数值
            boolean isNumeric = StringUtils.isNumeric(period);
            if (isNumeric) {
                BigDecimal periodBigDecimal = new BigDecimal(period);
                // Scale counts the written decimals: "12.5" has scale 1 and passes, "12.50" has
                // scale 2 and fails, and "10000" fails the upper bound.
                if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0 && periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0 && periodBigDecimal.scale() <= 1) {
                    // 可输入范围为[0.0，9999.9]
                    periodError = false;
                }
            }
            // A value rejected by StringUtils.isNumeric, or one outside the range or scale,
            // reaches here with periodError still true.
            if (periodError) {
                return ResManager.loadKDString("合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。", "ContractImportPlugin_6", "hr-hlcm-formplugin");
            }
        }
        return "";
    }
}
