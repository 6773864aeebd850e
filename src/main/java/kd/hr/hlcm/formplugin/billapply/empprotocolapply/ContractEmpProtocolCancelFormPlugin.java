/*
 * Form plugin for an employee protocol cancellation bill. It hooks F7 pickers for the old
 * contract, the cancel reason type and the other-protocol fields, and filters their choices from
 * the current model. On binding, existing bills get the actual sign company copied from the old
 * contract, and the editability of the employee phone follows the sign way. Changes to the cancel
 * date, the assignment, the sign way and the sign-protocol flag trigger validation, reloading or
 * clearing of related fields. Switching the assignment first clears the bill data inherited from
 * the base plugin, plus the cancel reason and cancel date.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.utils.CancelProtocolValidUtils;
import kd.hr.hlcm.business.domian.utils.ContractQFilterHelper;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hlcm.common.constants.HLCMContractApplyConstants;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * Also implements the apply constants interface, so its constants can be used without
 * qualification.
 */
public final class ContractEmpProtocolCancelFormPlugin extends ContractProtocolBaseFormPlugin implements HLCMContractApplyConstants {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Each listener is added only when the control exists on the form, so layouts without a
        // field do not fail here.
        BasedataEdit oldContractEdit = this.getControl("oldcontract");
        if (Objects.nonNull(oldContractEdit)) {
            oldContractEdit.addBeforeF7SelectListener(this);
        }

        BasedataEdit reasonType = this.getControl("cancelreasontype");
        if (Objects.nonNull(reasonType)) {
            reasonType.addBeforeF7SelectListener(this);
        }
        BasedataEdit otherProtocolEdit = this.getControl("otherprotocol");
        if (Objects.nonNull(otherProtocolEdit)) {
            otherProtocolEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Existing bills fill the historical sign company from the old contract. New bills start
        // with the phone field locked until an assignment is chosen.
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW) {
            // 补全实际签约公司历史数据
            this.bindDataSignCompany();
        } else {
            this.getView().setEnable(Boolean.FALSE, "empphone");
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Reloads the old contract by id and copies its phone into oldempphone, which the sign way
        // and assignment handlers later copy back into empphone.
        if (this.getModel().getDataEntity().getDynamicObject("oldcontract") != null) {
            long oldcontractId = this.getModel().getDataEntity().getDynamicObject("oldcontract").getLong("id");
            DynamicObject oldcontract = ContractRepository.getInstance().queryById(oldcontractId);
            this.getModel().setValue("oldempphone", oldcontract.getString("empphone"));
        }
        // At bind time, any sign way other than "1", including an empty one, leaves the phone
        // editable. In the sign way change handler, only "2" makes it editable.
        if ("1".equals(this.getModel().getDataEntity().getString("signway"))) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"empphone"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"empphone"});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String propertyName = args.getProperty().getName();

        switch (propertyName) {
            case "canceldate":
                // A non-empty message is only shown as an error. The entered date is kept.
                String errMsg = ContractSignApplyRepository.getInstance().checkCancelDate(this.getModel().getDataEntity());
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    this.getView().showErrorNotification(errMsg);
                }
                break;
            case "assignment":
                // The previous bill data is cleared before the new assignment is read, so values
                // from the old person never mix with the new one.
                this.clearBillInfoWhenSwitchFileID();
                DynamicObject erManFile = (DynamicObject) this.getModel().getValue("assignment");
                // An empty assignment sets paneltype to "0" and skips page loading and the phone
                // handling.
                if (HRObjectUtils.isEmpty(erManFile)) {
                    this.getModel().setValue("paneltype", "0");
                    break;
                }
                // A page cache entry of "1" under the assignment id loads the page without the
                // person panel check. The entry is then removed, so it only affects this one
                // change.
                String assignmentCacheFlag = getPageCache().get(getModel().getDataEntity().getString("assignment.id"));
                if (HRStringUtils.equals(assignmentCacheFlag, CHECK_ERMANFILE_FLAG)) {
                    this.loadPageInfo();
                    getPageCache().remove(getModel().getDataEntity().getString("assignment.id"));
                } else {
                    if (this.checkPersonPanel()) {
                        this.loadPageInfo();
                    } else {
                        this.initEmptyPage();
                    }
                }
                // After any non-empty assignment, the phone is unlocked and set to whatever
                // oldempphone holds at this point.
                this.getView().setEnable(Boolean.TRUE, new String[]{"empphone"});
                this.getModel().setValue("empphone", this.getModel().getValue("oldempphone"));
                break;
            case "signway": {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                // 校验签订方式和终止协议分录
                String existMultiEntry = CancelProtocolValidUtils.getInstance().isExistMultiEntry(dataEntity, ProtocolTypeEnum.loadKDStringByKey(ProtocolTypeEnum.YG.getCombKey()));
                if(HRStringUtils.isNotEmpty(existMultiEntry)) {
                    this.getView().showTipNotification(existMultiEntry);
                }
                String signWay = dataEntity.getString("signway");
                // Sign way "1" restores the old phone. Only "2" leaves the phone editable, so an
                // empty sign way locks it.
                if ("1".equals(signWay)) {
                    this.getModel().setValue("empphone", dataEntity.getString("oldempphone"));
                }
                this.getView().setEnable("2".equals(signWay), "empphone");

                break;
            }
            case "issignprotocol": {
                DynamicObject applyDy = this.getModel().getDataEntity();
                if (null == applyDy) {
                    return;
                }
                // 不签订协议时清空协议分录及相关字段
                if (!applyDy.getBoolean("issignprotocol") && HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), applyDy.getString("businesstype"))) {
                    DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
                    // 因为批量删除跟单个删除不同，单个删除当只有一行数据时删除后会增加一行空数据，所以使用循环删除
                    for (int i = entryentity.size() - 1; i >= 0; i--) {
                        this.getModel().setValue("contracttemplate", null, i);
                        this.getModel().deleteEntryRow("entryentity", i);
                    }
                    // Refreshes the entry grid so the removed rows disappear from the view.
                    this.getView().updateView("entryentity");
                    this.getModel().setValue("signeddate", null);
                    this.getModel().setValue("contracttype", null);
                    // 重置signway
                    this.getModel().setValue("signway", null);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        IDataEntityProperty property = evt.getProperty();
        // Filters added to this list are applied to the picker that is about to open.
        List<QFilter> qFilters = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters();
        String propertyName = property.getName();
        if (HRStringUtils.equals("oldcontract", propertyName)) {
            // Old contracts are limited to those whose empnumber equals the number of the selected
            // assignment; with no assignment chosen none match.
            DynamicObject assignment = this.getModel().getDataEntity().getDynamicObject("assignment");
            String empNumber = assignment == null ? null : assignment.getString("number");
            qFilters.add(new QFilter("empnumber", "=", empNumber));
        } else if (HRStringUtils.equals("cancelreasontype", propertyName)) {
            Map<String, Object> customParams = evt.getFormShowParameter().getCustomParams();
            // Passes the current entity id to the reason picker as the islistfilter custom
            // parameter.
            customParams.put("islistfilter", this.getView().getEntityId());
            evt.getFormShowParameter().setCustomParams(customParams);
        } else if (HRStringUtils.equals("contracttemplate", propertyName)) {
            //签订协议分录模板字段加载可用的合同模板
            DynamicObject contracttype = this.getModel().getDataEntity().getDynamicObject("contracttype");
            String entityId = this.getView().getEntityId();
            // The template filter applies only to the hlcm_empprotocolrelieve entity. Other
            // entities open the template picker unfiltered.
            if ("hlcm_empprotocolrelieve".equals(entityId)) {
                // Without a contract type, the picker is cancelled and a tip asks the user to
                // choose one first.
                if (HRObjectUtils.isEmpty(contracttype)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择合同类型。", "ContractSignFormPlugin_5", "hr-hlcm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                } else {
                    // Templates are matched by contract type name, not by id.
                    qFilters.add(new QFilter("contracttype.name", "=", contracttype.getString("name")));
                }
            }
        } else if (HRStringUtils.equals("otherprotocol", propertyName)) {
            // The helper fills the filters for the other-protocol picker from the current model.
            ContractQFilterHelper.getInstance().fillQFilter(this.getModel(), qFilters);
        }
    }

    /**
     * Does nothing when either the old contract or its historical sign company is empty, so the
     * target field keeps its current value.
     */
    private void bindDataSignCompany() {
        DynamicObject oldContract = this.getModel().getDataEntity().getDynamicObject("oldcontract");
        if (Objects.isNull(oldContract)) {
            return;
        }
        DynamicObject actualSignCompanyHis = oldContract.getDynamicObject("actualsigncompanyhis");
        if (Objects.isNull(actualSignCompanyHis)) {
            return;
        }
        this.getModel().setValue("actualsigncompanyhisdata", actualSignCompanyHis);
    }

    /**
     * 切换档案时清空解除原因和解除日期
     */
    @Override
    protected void clearBillInfoWhenSwitchFileID() {
        // The base clearing runs first. Then the cancel reason and cancel date are cleared,
        // because they belong to the previously selected person.
        super.clearBillInfoWhenSwitchFileID();
        this.getModel().setValue("cancelreason", null);
        this.getModel().setValue("canceldate", null);
    }
}
