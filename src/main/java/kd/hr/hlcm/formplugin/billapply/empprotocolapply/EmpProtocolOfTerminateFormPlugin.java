/*
 * Drives the employee protocol termination form. Changing the cancel date shows the repository's
 * error message when there is one. Changing the assignment clears the bill, then either loads the
 * person's page or shows an empty page, using the same one-time page-cache flag as the new/cancel
 * form. The old-contract picker lists only the chosen person's employee protocols that are in
 * effect and current.
 */
package kd.hr.hlcm.formplugin.billapply.empprotocolapply;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 员工协议终止
 */
public final class EmpProtocolOfTerminateFormPlugin extends ContractProtocolBaseFormPlugin {



    @Override
    public void registerListener(EventObject eventObject) {
        // The base registration runs first; this class only adds the old-contract listener on top.
        super.registerListener(eventObject);
        BasedataEdit oldContractEdit = this.getControl("oldcontract");
        // The control may be absent on some layouts, so the listener is added only when it exists.
        if (Objects.nonNull(oldContractEdit)) {
            oldContractEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (propertyName) {
            case "canceldate":
                String checkCancelDateResult = ContractSignApplyRepository.getInstance().checkCancelDate(dataEntity);
                if (HRStringUtils.isNotEmpty(checkCancelDateResult)) {
                    this.getView().showErrorNotification(checkCancelDateResult);
                }
                break;
            case "assignment":
                // 切换人员清空相关数据
                clearBillInfoWhenSwitchFileID();
                DynamicObject erManFile = (DynamicObject) this.getModel().getValue("assignment");
                // An empty assignment sets "paneltype" to "0" and breaks out before any page-cache
                // lookup.
                if(HRObjectUtils.isEmpty(erManFile)){
                    getModel().setValue("paneltype","0");
                    break;
                }
                String assignmentId = this.getModel().getDataEntity().getString("assignment.id");
                String assignmentCacheFlag = getPageCache().get(assignmentId);
                // A cached "1" for this assignment loads the page directly and then removes the
                // flag, so later changes check the person panel again.
                if (HRStringUtils.equals(assignmentCacheFlag, CHECK_ERMANFILE_FLAG)){
                    loadPageInfo();
                    getPageCache().remove(assignmentId);
                }else {
                    if(checkPersonPanel()){
                        loadPageInfo();
                    }else {
                        initEmptyPage();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        IDataEntityProperty property = evt.getProperty();
        List<QFilter> qFilters = ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters();
        if (HRStringUtils.equals("oldcontract",property.getName())) {
            // Contracts are filtered by the number of the chosen assignment; with no assignment
            // chosen none match.
            DynamicObject assignment = this.getModel().getDataEntity().getDynamicObject("assignment");
            String empNumber = assignment == null ? null : assignment.getString("number");
            qFilters.add(new QFilter("empnumber", "=", empNumber));
            qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey()));
            qFilters.add(new QFilter("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode()));
            // Together these filters return only the current, in-effect employee protocols of that
            // person.
            qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        }
    }

}
