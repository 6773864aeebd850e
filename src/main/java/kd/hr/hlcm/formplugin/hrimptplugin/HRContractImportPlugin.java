/*
 * Import plugin for contract bills that narrows and resolves employee references by employee
 * number. Before reference lookup it limits employee candidates to those matching the numbers in
 * the imported rows. After matching, it keeps the primary record when several records match.
 * Before validation it fills each row's admin org from the person info found for that employee
 * number. HREmpOtherProtocolPlugin extends this class and reuses all three hooks.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.utils.HRSignImportCommonUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

import org.apache.commons.lang3.ObjectUtils;

public class HRContractImportPlugin implements HRImportPlugin {
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args){
        String baseDataName = args.getBaseDataName();
        switch (baseDataName) {
            case "hrpi_employee":
                // The narrowing applies only to lookups made by the import run itself. Other
                // hrpi_employee queries keep their filters unchanged.
                if(!args.isImportInvoke()) return;
                QFilter[] filters = args.getFilters();
                // The existing filters are copied into a growable list so the employee id filter
                // can be appended while the caller's conditions are kept.
                List<QFilter> filterList = new ArrayList<>(filters.length);
                for(QFilter filter: filters){
                    filterList.add(filter);
                }
                args.setFilters(filterList.toArray(new QFilter[0]));
                List<String> empNumberList = new ArrayList<>(args.getBillDataList().size());
                // Each row's reference JSON sits under the current entity and field ids. Rows
                // without an "empnumber" key add nothing to the lookup list.
                args.getBillDataList().forEach(data->{
                    JSONObject jsonObject = data.getData().getJSONObject(args.getEntityId()).getJSONObject(args.getFieldId());
                    if(jsonObject!=null && jsonObject.containsKey("empnumber")){
                        empNumberList.add(jsonObject.getString("empnumber"));
                    }
                });
                DynamicObject[] dynamicObjects = HRPIEmployeeRepository.listBatchEmpEntrelByEmpNumber(empNumberList);
                Set<Long> employeeIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
                // Candidates are restricted to employees whose entry relations match the collected
                // numbers. If no numbers match, the "in" filter gets an empty set.
                filterList.add(new QFilter("id", "in",employeeIds));
                args.setFilters(filterList.toArray(new QFilter[0]));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterF7Matched(AfterF7MatchedEventArgs args){
        String fieldId = args.getFieldId();
        // An employee number can match several employee records. The first one marked isprimary
        // replaces the whole list. If none is primary, the list is left as matched.
        if(HRStringUtils.equals(fieldId,"employee")){
            List<DynamicObject> baseDataDys = args.getBaseDataDys();
            if(baseDataDys==null||baseDataDys.size()==0){
                return;
            }
            for(DynamicObject baseDataDy : baseDataDys){
                boolean primaryEmployee = baseDataDy.getBoolean("isprimary");
                if(primaryEmployee){
                    args.setBaseDataDys(Collections.singletonList(baseDataDy));
                    return ;
                }
            }
        }
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);
        List<ImportBillData> billDatas = args.getBillDatas();
        // Person info is fetched once for the whole batch and then keyed by employee number, so
        // each row costs a single map lookup.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getBillDatas(), null);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        args.getBillDatas().forEach(billData -> {
            JSONObject jsonObject = billData.getData().getJSONObject(billData.getMainEntityId());
            JSONObject employeeJson = jsonObject.getJSONObject("employee");
            if(ObjectUtils.isNotEmpty(employeeJson)){
                String empNumber = (String)employeeJson.get("empnumber");
                PersonInfo employeeInfo = empNumberPersonMap.get(empNumber);
                if(employeeInfo != null) {
                    // A missing or zero admin org id leaves the row's adminororg untouched rather
                    // than writing an invalid reference.
                    if (employeeInfo.getAffiliateadminorgId() == null
                        || employeeInfo.getAffiliateadminorgId() == 0L) {
                        return;
                    }
                    // The org is written as an id reference with "$imptattr" set to "id", so the
                    // importer resolves it by primary key instead of by number.
                    JSONObject obj = new JSONObject();
                    obj.put("id", String.valueOf(employeeInfo.getAffiliateadminorgId()));
                    obj.put("$imptattr", "id");
                    jsonObject.put("adminororg", obj);
                }
            }
        });
    }
}
