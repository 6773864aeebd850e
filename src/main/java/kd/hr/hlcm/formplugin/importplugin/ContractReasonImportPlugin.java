/*
 * Stops override imports of contract reason records from changing an existing record's group,
 * creating organization or control strategy. For the override and overridenew import types,
 * initImportData gathers the incoming numbers and loads the matching hlcm_contractreason records
 * with one query, indexed by number. It then compares each source row with its stored match, and
 * contrast adds a cancel message to the row when a value differs. Rows with no stored match pass
 * untouched, and other import types are not examined at all.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

public final class ContractReasonImportPlugin extends AbstractFormPlugin {

    @Override
    public void initImportData(InitImportDataEventArgs evt) {
        Map<String, Object> option = evt.getOption();
        String optionCode = (String)option.get("importtype");
        if(HRStringUtils.equals(optionCode,"override") || HRStringUtils.equals(optionCode,"overridenew") ) {
            List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
            // Duplicate numbers in the source rows collapse here, so each number is queried once.
            Set<String> nums = new HashSet<>(sourceDataList.size());
            for (Map<String, Object> map : sourceDataList) {
                String num = (String)map.get("number");
                nums.add(num);
            }

            //根据导入数据的编码查询已存在的数据
            QFilter filter = new QFilter("number", "in", nums);
            DynamicObject[] dys = CommonRepository.query("hlcm_contractreason", "", new QFilter[]{filter});
            // If two stored records share a number, the later one is kept instead of toMap
            // throwing.
            Map<String, DynamicObject> numToDy = Arrays.stream(dys).collect(Collectors.toMap(dy1 -> dy1.getString("number"), dy1 -> dy1, (oldValue, newValue) -> newValue));

            for (int sourceDataIndex = 0;sourceDataIndex < sourceDataList.size();sourceDataIndex++) {
                Map<String, Object> map = sourceDataList.get(sourceDataIndex);
                String num = (String)map.get("number");
                // A missing org or group object leaves an empty string, which contrast treats as
                // no change.
                String importCreateorg = "";
                JSONObject importOrgObj = (JSONObject)map.get("createorg");
                if (importOrgObj !=null) {
                    importCreateorg = importOrgObj.getString("number");
                }
                JSONObject importGroupObj = (JSONObject)map.get("group");
                String importGroup = "";
                if (importGroupObj !=null) {
                    importGroup = importGroupObj.getString("name");
                }
                String importCtrlstrategy = (String)map.get("ctrlstrategy");

                //查询已存在数据对应的进行数据对比
                DynamicObject dy = numToDy.get(num);
                if (dy != null) {
                    String createorg = dy.getDynamicObject("createorg") != null ? dy.getDynamicObject("createorg").getString("number") : "";
                    String group = dy.getDynamicObject("group") != null ? dy.getDynamicObject("group").getString("name") : "";
                    String ctrlstrategy = dy.getString("ctrlstrategy");
                    // The && chain short-circuits: a group difference stops after the first call,
                    // a create org difference stops after the second, and the control strategy is
                    // compared only when both of those match, so a row gets at most one cancel
                    // message.
                    if (!contrast(evt,sourceDataIndex,importGroup,group) && !contrast(evt,sourceDataIndex,importCreateorg,createorg)
                            && contrast(evt,sourceDataIndex,importCtrlstrategy,ctrlstrategy)) {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * 数据对比
     * @param evt
     * @param sourceDataIndex
     * @param importData
     * @param dataBaseData
     * @return
     */
    private boolean contrast(InitImportDataEventArgs evt,int sourceDataIndex,String importData,String dataBaseData) {
        // An empty import value is never compared, so a blank column keeps the stored value;
        // otherwise any difference, for example import "A" against stored "B", cancels the row and
        // returns true.
        if (!HRStringUtils.isEmpty(importData) && !HRStringUtils.equals(importData,dataBaseData)) {
            evt.addCancelMessage(sourceDataIndex,0,0,ResManager.loadKDString("不允许更新创建组织、原因类型、控制策略的数据。","ContractReasonImportPlugin_0","hr-hlcm-formplugin"));
            return true;
        }
        return false;
    }
}
