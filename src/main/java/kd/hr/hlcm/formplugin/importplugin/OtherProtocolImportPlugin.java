/*
 * Import handling for other-agreement bills, built on SignImportBasePlugin. Before any row is
 * read, getBaseDataMaps gathers the main-contract numbers named in the rows and loads the matching
 * current-version contracts into a map keyed by number. For each row, fillVirtualFieldSignBillInfo
 * looks up that row's contract in the map. It cancels the row if the contract belongs to another
 * employee or has the no-effect status, then writes the contract id into maincontract. The
 * person-file check accepts every record.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;

/**
 * Description 其他协议导入
 *
 */

public final class OtherProtocolImportPlugin extends SignImportBasePlugin {

    /**
     * Key for the contract map inside baseDataMaps; getBaseDataMaps writes it and
     * fillVirtualFieldSignBillInfo reads it.
     */
    public static final String BASE_DATA_CONTRACT = "main_contract";

    /**
     * 校验人事档案
     *
     * @param posTypeId
     * @param laborRelTypeClsId
     * @param isIshired
     * @return
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, boolean isIshired) {
        // An empty result means every person-file query result passes, so queryAndCheckErManFile
        // in the base class keeps all of them.
        return "";
    }

    /**
     * 填充虚拟字段
     *
     * @param evt
     * @param sourceData
     * @param baseDataMaps
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
        //关联合同
        Map<String, DynamicObject> contractMap = baseDataMaps.get(BASE_DATA_CONTRACT);
        //字段填充校验
        checkValVirtualFieldMainContract(evt, sourceData, contractMap);
        //设置虚拟字段的值
        setValVirtualFieldMainContract(this.getModel(), sourceData, contractMap);
    }

    /**
     * 获取需要查询的基础资料
     *
     * @return baseDataMaps 需要查询的基础资料
     */
    @Override
    public Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs initImportDataEventArgs, String signBillId) {
        //定义基础资料map
        Map<String, Map<String, DynamicObject>> baseDataMaps = Maps.newHashMapWithExpectedSize(1);
        //合同文件信息
        HashMap<String, DynamicObject> baseData = Maps.newHashMap();
        //列表数据
        List<Map<String, Object>> sourceDataList = initImportDataEventArgs.getSourceDataList();
        //获取人事业务单据信息 唯一标识
        if (HRStringUtils.equals("hlcm_otheragreements", signBillId)) {
            // Serialising the cell and parsing it back yields a JSONObject whatever map type the
            // row holds. Only cells whose importprop is number contribute, and the set merges
            // repeats, e.g. two rows naming C001 give one entry.
            Set<String> mainContractNumSet = sourceDataList.stream().map(n -> {
                String propMainContractStr = JSON.toJSONString(n.get("maincontractimport"));
                JSONObject propMainContract = JSON.parseObject(propMainContractStr);
                if (Objects.nonNull(propMainContract) && HRObjectUtils.equals(propMainContract.getString("importprop"), "number")) {
                    return propMainContract.getString("number");
                }
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toSet());
            // With no numbers the map is returned without the BASE_DATA_CONTRACT key, so each
            // later row call receives null as its contract map.
            if (mainContractNumSet.isEmpty()) {
                return baseDataMaps;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hlcm_contract");
            QFilter qFilter = new QFilter("number", "in", mainContractNumSet);
            // Limits the lookup to contracts flagged as the current version; if several records
            // share a number, the later one in the result overwrites the earlier in the map.
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter[] qFilters = new QFilter[]{qFilter, currentVersionFilter};
            //查询关联合同ID
            DynamicObject[] contracts = hrBaseServiceHelper.query("id,number,empnumber,contractstatus", qFilters);
            for (DynamicObject dynamicObject : contracts) {
                baseData.put(dynamicObject.getString("number"), dynamicObject);
            }
        }
        // For any bill other than hlcm_otheragreements this stores an empty map, so the per-row
        // check and fill return at their first guard.
        baseDataMaps.put(BASE_DATA_CONTRACT, baseData);
        return baseDataMaps;
    }

    /**
     * 校验虚拟字段
     *
     * @param evt
     * @param sourceData
     * @param contractMap   关联合同信息
     */
    public static void checkValVirtualFieldMainContract(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, DynamicObject> contractMap) {

        // Reads the raw contract cell and the row's empnumber; unlike getBaseDataMaps, this path
        // takes the number without looking at importprop.
        Object maincontractimport = sourceData.get("maincontractimport");
        Object empNumberSource = sourceData.get("empnumber");
        //关联合同
        if (HRObjectUtils.isEmpty(contractMap) || contractMap.isEmpty() || HRObjectUtils.isEmpty(maincontractimport)) {
            return;
        }
        String maincontractimportStr = JSON.toJSONString(maincontractimport);
        JSONObject contractImportJsonObj = JSONObject.parseObject(maincontractimportStr);
        String contractNum = contractImportJsonObj.getString("number");
        // A number absent from the map (not found, not current, or never collected) leaves the row
        // unchecked here.
        DynamicObject contractFile = contractMap.get(contractNum);
        if (HRObjectUtils.isEmpty(contractFile)) {
            return;
        }
        String empNumber = contractFile.getString("empnumber");
        String contractStatus = contractFile.getString("contractstatus");
        // Example: the row gives empnumber E1 while contract C001 carries E2, so the row is
        // cancelled; an empty empnumber cell skips this comparison.
        if (!HRObjectUtils.isEmpty(empNumberSource) && !HRStringUtils.equals(empNumber, empNumberSource.toString())) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("关联合同“{0}”不是该员工的合同，请修改。", "OtherProtocolImportPlugin_0", "hr-hlcm-formplugin", contractNum));
        }
        // Runs regardless of the owner check, so one row can collect both messages.
        if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
            evt.setCancel(true);
            evt.addCancelMessage(0, 0, ResManager.loadKDString("关联合同“{0}”已失效，请修改。", "OtherProtocolImportPlugin_1", "hr-hlcm-formplugin", contractNum));
        }
    }

    /**
     * 设置虚拟字段值
     */
    public static void setValVirtualFieldMainContract(IDataModel signBillModel, Map<String, Object> sourceData, Map<String, DynamicObject> contractMap) {
        // Same lookup as the check method. The caller runs it right after the check without
        // testing the cancel flag, so the id is written even for a row the check cancelled.
        Object maincontractimport = sourceData.get("maincontractimport");
        if (HRObjectUtils.isEmpty(contractMap) || contractMap.isEmpty() || HRObjectUtils.isEmpty(maincontractimport)) {
            return;
        }
        String maincontractimportStr = JSON.toJSONString(maincontractimport);
        JSONObject contractImportJsonObj = JSONObject.parseObject(maincontractimportStr);
        String number = contractImportJsonObj.getString("number");
        DynamicObject contractFile = contractMap.get(number);
        if (HRObjectUtils.isEmpty(contractFile)) {
            return;
        }
        // Only the contract id is stored; the base class calls this between beginInit and endInit.
        signBillModel.setValue("maincontract", contractFile.getLong("id"));
    }

}
