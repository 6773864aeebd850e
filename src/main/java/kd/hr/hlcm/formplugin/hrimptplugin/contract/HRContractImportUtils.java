/*
 * Validates rows of contract and agreement import sheets before they are saved. checkErManFile
 * writes each failed rule about the employee's position type, hire status and labor relation
 * classification into the ImportLog. The check methods instead return the first error message as a
 * string, or "" when the row passes. checkContractEntry and checkContractEntryPlus share a
 * caller-owned set of contract numbers across rows, so duplicates within one file are caught, and
 * they may overwrite entry numbers in the data map. The main entity id of the page decides which
 * rules apply.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

public class HRContractImportUtils {
  private static final Log LOGGER = LogFactory.getLog(HRContractImportUtils.class);

  /**
   * Logs every failed rule instead of stopping at the first one, so a single row can collect
   * several messages. Nothing is returned, and the caller must read importLog to learn the
   * outcome. The labor relation check runs only for the five contract application entities.
   */
  public static void checkErManFile(ErManQueryResult result, ImportBillData billData, Set<Long> conLaborTypes, ImportLog importLog) {
    String entityId = billData.getMainEntityId();
    Long posTypeId = result.getPosTypeId();
    List<Long> laborRelTypeClsId = result.getLaborRelTypeClsId();
    boolean isIshired = result.isIshired();
    ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(), PostypeEnum.EXPATRIATE.getCombKey());
    // Only the full and expatriate position keys pass; a null posTypeId also fails because the
    // list holds only those two keys.
    if (!posTypeIds.contains(posTypeId)) {
      importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
          ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；", "EmpProtocolImportPlugin_0", "hr-hlcm-formplugin"));
    }
    if (!isIshired) {
      importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
          ResManager.loadKDString("该员工已不在职；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin"));
    }
    Set<String> contractApplyTypeList = Sets.newHashSet(
        "hlcm_contractapplynew",
        "hlcm_contractapplyrenew",
        "hlcm_contractapplychange",
        "hlcm_contractapplycancel",
        "hlcm_contractapplyend"
    );
    //校验是否可以发起申请
    if(contractApplyTypeList.contains(entityId)){
      // More than one classification is rejected outright, and exactly one must be contained in
      // conLaborTypes. For example, [a, b] logs the first message, while [] or [c] with c outside
      // conLaborTypes logs the second message.
      if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1){
        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
            ResManager.loadKDString("导入员工需为{雇佣类}", "ContractImportPlugin_0", "hr-hlcm-formplugin"));
      }else if (CollectionUtils.isEmpty(laborRelTypeClsId) || !conLaborTypes.contains(laborRelTypeClsId.get(0))) {
        String conLaborName = IDevConfigService.getInstance().parseConLaborName(conLaborTypes);
        LOGGER.info("conLaborTypes|{}", conLaborName);
        // An empty classification list fills the first placeholder with "", which avoids calling
        // get(0) on an empty list.
        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
            String.format(Locale.ROOT, ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订劳动合同的用工关系类型分类范围内（%2$s）。",
                "ContractImportPlugin_11", "hr-hlcm-formplugin"),
                CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)), conLaborName));
      }else{
        // The passing case only logs the classification ids for diagnosis.
        LOGGER.info("laborRelTypeClsId|{}", laborRelTypeClsId);
      }
    }
  }

  /**
   * Entry check for the employee protocol pages, covering hlcm_empprotocolnew and
   * hlcm_empprotocolrelieve, with no period range check. Any other entity returns "" at once. The
   * result is the first error found, or "".
   */
  public static String checkContractEntryPlus(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean contractExistCodeRule,
                                          String entityId) {
    List<String> applyPages = Collections.singletonList("hlcm_empprotocolnew");
    Boolean importEntry;
    String msg;
    if (applyPages.contains(entityId)) {
      importEntry = (Boolean) dataMap.get("issignother");
      msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
          "ContractImportPlugin_2", "hr-hlcm-formplugin");
    } else if (HRStringUtils.equals("hlcm_empprotocolrelieve", entityId)) {
      importEntry = (Boolean) dataMap.get("issignprotocol");
      msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
          "ContractImportPlugin_3", "hr-hlcm-formplugin");
    } else {
      return "";
    }
    JSONArray entryArray = (JSONArray) dataMap.get("entryentity");
    // A null flag counts as "no", so filled entries with an unset flag fall to the hint branch.
    if (importEntry != null && importEntry) {
      // A "yes" flag with no entry array is accepted.
      if (entryArray == null){
        return "";
      }
      for (int i = 0; i < entryArray.size(); i++) {
        JSONObject entry = entryArray.getJSONObject(i);
        // With a code rule, every entry's number is overwritten with the same fixed literal and
        // the set is left untouched, so no duplicate check happens.
        if (contractExistCodeRule) {
          // 如果系统设置了编码规则，那么合同编号可以填写任意值
          entry.put("entrycontractnumber", "LDHT-20020231-00001");
        } else {
          // 没有设置编码规则的话，不能为空，且不能与同一个文件中已有的合同编号重复
          if (null == entry.get("entrycontractnumber")) {
            return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                "ContractImportPlugin_4", "hr-hlcm-formplugin");
          }
          String contractNumber = (String) entry.get("entrycontractnumber");
          // contractNumberSet outlives this call, so the first row or entry holding a number keeps
          // it and any later one with the same number gets the error. For example, "A" followed by
          // "A" adds A first, then returns the message naming A. A number already added stays in
          // the set even if the row later fails.
          if (!contractNumberSet.add(contractNumber)) {
            return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
          }
        }
      }
    }else{
      // Entries filled in while the flag is "no" or unset return the hint asking the user to set
      // the flag; an empty array passes.
      if (entryArray!=null && entryArray.size()>0){
        return msg;
      }
    }
    return "";
  }
  /**
   *判断期限类型=固定期限时，期限单位、合同结束日期必填
   */
  public static String checkEmpProtocolNew(String entityId,JSONObject entry){
    if ("hlcm_empprotocolnew".equals(entityId)){
      JSONObject periodTypeDy = (JSONObject)entry.get("entryperiodtype");
      Object entryperiodunit = entry.get("entryperiodunit");
      Object entryenddate = entry.get("entryenddate");
      if (HRObjectUtils.isEmpty(periodTypeDy)){
        return "";
      }else if (Objects.equals(periodTypeDy.get("id"), Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && null == entryperiodunit){
        return String.format(Locale.ROOT, ResManager.loadKDString("期限单位，合同期限类型=固定期限，必填。","HRContractImportUtils_2", "hr-hlcm-formplugin"));
      }else if(Objects.equals(periodTypeDy.get("id"), Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && null == entryenddate){
        return String.format(Locale.ROOT, ResManager.loadKDString("合同结束日期，合同期限类型=固定期限，必填。","HRContractImportUtils_3", "hr-hlcm-formplugin"));
      }
    }
    return "";
  }
  /**
   *判断期限类型=固定期限时，期限单位、合同期限、合同结束日期必填；如果签署方式=电子签，合同模板必填
   */
  public static String checkEmpProtocolRelieve(String entityId,JSONObject entry){
    if ("hlcm_empprotocolrelieve".equals(entityId)){
      DynamicObject periodTypeDy = (DynamicObject)entry.get("periodtype");
      Object entryperiodunit = entry.get("entryperiodunit");
      Object entryperiod = entry.get("entryperiod");
      Object entryenddate = entry.get("entryenddate");
      DynamicObject contracttemplate = (DynamicObject)entry.get("contracttemplate");
      // signway is read only when a template is present, which keeps getString off a null object.
      String signWay = contracttemplate == null ? null : contracttemplate.getString("signway");
      if (HRObjectUtils.isEmpty(periodTypeDy)){
        return "";
      }else if (Objects.equals(periodTypeDy.getPkValue(), Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && null == entryperiodunit){
        return String.format(Locale.ROOT, ResManager.loadKDString("期限单位，合同期限类型=固定期限，必填。","HRContractImportUtils_2", "hr-hlcm-formplugin"));
      }else if(Objects.equals(periodTypeDy.getPkValue(), Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && null == entryperiod){
        return String.format(Locale.ROOT, ResManager.loadKDString("合同期限，合同期限类型=固定期限，必填。","HRContractImportUtils_5", "hr-hlcm-formplugin"));
      }else if (Objects.equals(periodTypeDy.getPkValue(), Long.valueOf(ContractPeriodTypeEnum.FIXED.getPkId())) && null == entryenddate){
        return String.format(Locale.ROOT, ResManager.loadKDString("合同结束日期，合同期限类型=固定期限，必填。","HRContractImportUtils_6", "hr-hlcm-formplugin"));
      }else if(Objects.equals(signWay,"1") && null == contracttemplate){
        return String.format(Locale.ROOT, ResManager.loadKDString("合同模版，签署方式=电子签，必填。","HRContractImportUtils_4", "hr-hlcm-formplugin"));
      }
    }
    return "";
  }

  /**
   *校验附属协议分录：合同期限范围，以及未设置编码规则时合同编号必填且不重复
   */
  public static String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean existOtherCodeRule,
                                          String entityId) {
    List<String> applyPages = Arrays.asList("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange");
    Boolean importEntry;
    String msg;
    if (applyPages.contains(entityId)) {
      importEntry = (Boolean) dataMap.get("issignother");
      msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
          "ContractImportPlugin_2", "hr-hlcm-formplugin");
    } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
      importEntry = (Boolean) dataMap.get("issignprotocol");
      msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
          "ContractImportPlugin_3", "hr-hlcm-formplugin");
    } else {
      return "";
    }
    JSONArray entryArray = (JSONArray) dataMap.get("entryentity");
    if (importEntry != null && importEntry) {
      if (entryArray == null){
        return "";
      }
      for (int i = 0; i < entryArray.size(); i++) {
        JSONObject entry = entryArray.getJSONObject(i);
        // The period is checked before the contract number, so an out-of-range period is reported
        // first. The loop stops at the first failing entry, leaving later entries unchecked and
        // their numbers out of the set.
        String checkPeroidMsg = checkPeroid(entry.get("entryperiod"));
        if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
          return checkPeroidMsg;
        }
        if (existOtherCodeRule) {
          // 如果系统设置了编码规则，那么合同编号可以填写任意值
          entry.put("entrycontractnumber", "LDHT-20020231-00001");
        } else {
          // 没有设置编码规则的话，不能为空，且不能与同一个文件中已有的合同编号重复
          if (null == entry.get("entrycontractnumber")) {
            return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                "ContractImportPlugin_4", "hr-hlcm-formplugin");
          }
          String contractNumber = (String) entry.get("entrycontractnumber");
          if (!contractNumberSet.add(contractNumber)) {
            return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
          }
        }
      }
    }else{
      if (entryArray!=null && entryArray.size()>0){
        return msg;
      }
    }
    return "";
  }

  /**
   * A null period passes. A non-null value is cast to BigDecimal, so any other type throws
   * ClassCastException. It must lie in [0, 9999.9] with a scale of at most 1: 12.5 passes, while
   * 12.50 fails on scale 2 even though its value is the same, and -1 and 10000 fail on range.
   */
  private static String checkPeroid(Object periodField) {
    if (null != periodField) {
      BigDecimal periodBigDecimal = (BigDecimal)periodField;
      boolean periodError = Boolean.TRUE;
      if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0 &&
          periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0 &&
          periodBigDecimal.scale() <= 1) {
        periodError = Boolean.FALSE;
      }
      if (periodError) {
        return ResManager.loadKDString("合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
            "ContractImportPlugin_6", "hr-hlcm-formplugin");
      }
    }
    return "";
  }
}
