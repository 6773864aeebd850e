/*
 * Import plugin for labour-contract cancel applications, built on the shared contract import
 * plugin. afterInitContext adds a lookup attribute for the adminororg field, and
 * beforeInitValidator installs the cancel-specific validator. beforeCallOperation then fills each
 * built bill with employment, person, operator and original-contract data, and reloads its other
 * protocols, just before the operation runs. Bills whose employee id has no matching person are
 * passed on unchanged.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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

/***
 *  劳动合同解除申请导入插件
 * @see HRContractImportPlugin
 */
public class HRContractApplyCancelPlugin extends HRContractImportPlugin implements HRImportPlugin {


    @Override
    public void afterInitContext(AfterInitContextArgs args) {

        // The parent's context setup runs before this entity's extra lookup attribute is
        // registered.
        super.afterInitContext(args);
        Map<String, Map<String, String>> extF7Imptattrs = Maps.newHashMapWithExpectedSize(6);

        // Under the cancel-application entity, the adminororg field is matched by its id when the
        // import resolves lookup values.
        Map<String, String> fFixAttr = extF7Imptattrs.computeIfAbsent("hlcm_contractapplycancel", (val) -> Maps.newHashMapWithExpectedSize(3));
        fFixAttr.put("adminororg", "id");
        args.setExtF7Imptattrs(extF7Imptattrs);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        /*自定义校验，用户需要先实现AbstractValidateHandler抽象类，
        然后在这里设置新的实现对象, 即可使用新的自定义校验实现 */
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyCancelValidatorHandler());
    }


    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        //保存前通过工号及任职经历id获取人员信息
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByEmpNumber(args.getImportBillDatas(), null);
        // Persons are looked up by employee number, then re-keyed by person id so each built bill
        // can be matched through its employee.id value.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        //当前操作人
        long currentUserId = RequestContext.get().getCurrUserId();
        // The operator's id and name are loaded once and reused for every bill in the batch.
        DynamicObject operPersonInfo = CommonRepository.queryById("bos_user", "id,name", currentUserId);
        for (Object dynamicObject : args.getDynamicObjects()) {
            DynamicObject contractDy = (DynamicObject) dynamicObject;
            long personId = contractDy.getLong("employee.id");
            PersonInfo personInfo = personInfoMap.get(personId);
            // A bill whose employee id has no looked-up person gets none of the filling steps
            // below.
            if (personInfo != null) {
                //当前人员任职经历信息设置
                HRSignImportCommonUtils.setErmanfileInfo(contractDy, personInfoMap);
                //设置人员信息
                //设置劳动关系信息
                //解除申请中工作经历找的是任职经历中的劳动关系
                HRSignImportCommonUtils.setPersonInfo(contractDy, personInfo, operPersonInfo);
                //原合同信息 直接设置当前人员的合同
                HRSignImportCommonUtils.setOldContract(contractDy, personInfo);
                //重新加载其他协议的完整数据
                setOtherprotocolColPerson(contractDy);
            }
        }
    }

    /***
     * 获取合同 对应的其他协议基础档案 数据
     * @param contractDy 合同单据
     */
    private void setOtherprotocolColPerson(DynamicObject contractDy){

        HRBaseServiceHelper  helper = new HRBaseServiceHelper("hlcm_contractfileother");
        DynamicObjectCollection otherprotocolCol = contractDy.getDynamicObjectCollection("otherprotocol");
        // Each other-protocol row holds a base-data reference; loading it again by its primary key
        // through hlcm_contractfileother swaps in the full record, one load per row.
        otherprotocolCol.forEach(item->{
            DynamicObject  protoclDyn = (DynamicObject)item.get("fbasedataid");
            protoclDyn = helper.loadSingle(protoclDyn.getPkValue());
            item.set("fbasedataid",protoclDyn);
        });

    }


}
