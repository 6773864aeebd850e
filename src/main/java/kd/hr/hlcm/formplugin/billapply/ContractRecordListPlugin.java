/*
 * Lists contract invalidation records inside a parent list page. setFilter narrows the rows by the
 * parent bill's protocol type, hides cancelled records, and applies the current user's data rule
 * and permitted organizations for hlcm_invalicontract. beforeDoOperation guards cancel-invalidate,
 * export and refresh with permission checks. For cancel-invalidate with a single selected row, it
 * also checks that row's status and data source. After a cancel-invalidate, the list refreshes
 * itself, and clicks on the employee-number link are blocked for users without query permission.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.utils.ContractPermissionUtils;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSService;
import kd.hr.hlcm.common.enums.ContInvalidHandleStatusEnum;
import kd.hr.hlcm.common.enums.InitDataSourceEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同作废记录列表插件
 */
public final class ContractRecordListPlugin extends HRDataBaseList {

    /**
     * Page-cache key; cancel-invalidate writes "false" under it once a single selected row passes
     * its checks.
     */
    private String SYSTEM_INVOKE = "systeminvoke";

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // 根据父单据显示
        String billFormId = getParentFormId();
        // With no parent list view, none of the filters below are added, including the status and
        // permission filters.
        if (billFormId == null) {
            return;
        }
        // Remembers the parent bill form id in this page's cache.
        this.getView().getPageCache().put("pBillFormId", billFormId);
        List<QFilter> qFilters = evt.getQFilters();
        // Drops null entries before new filters are appended, so the list holds only real
        // conditions.
        qFilters.removeIf(Objects::isNull);
        // Each known parent bill maps to one protocol type: contracts map to CON, employee
        // agreements to YG and supplementary agreements to FS. Any other parent adds no protocol
        // filter.
        switch (billFormId) {
            case "hlcm_contract":// 合同
                qFilters.add(new QFilter("contractsource.protocoltype", QCP.equals, ProtocolTypeEnum.CON.getCombKey()));
                break;
            case "hlcm_contractfileemp":// 员工协议
                qFilters.add(new QFilter("contractsource.protocoltype", QCP.equals, ProtocolTypeEnum.YG.getCombKey()));
                break;
            case "hlcm_contractfileother":// 附属协议
                qFilters.add(new QFilter("contractsource.protocoltype", QCP.equals, ProtocolTypeEnum.FS.getCombKey()));
                break;
            default:
                break;
        }
        // 作废状态不等于取消
        qFilters.add(new QFilter("handlestatus", QCP.not_equals, ContInvalidHandleStatusEnum.CANCEL.getValue()));

        // 数据范围权限
        String appid = this.getView().getFormShowParameter().getCheckRightAppId();
        // Data-scope rule of the current user for this entity and permission item; it may be
        // empty, which the organization step below handles.
        QFilter ruleFilter = IHRCSService.getInstance().getCurrUserDataRuleByEntityNumberAndPermItemId("hlcm_invalicontract",
            "47150e89000000ac", appid);

        // 按有权限的组织过滤
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        // Asks for the organizations on which the current user holds the same permission item in
        // the checked app.
        HasPermOrgResult orgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
            "hlcm_invalicontract", "47150e89000000ac");
        // When the result is empty or grants all organizations, only the data rule is applied.
        // Otherwise, the contract's ermanorg must be among the permitted organizations, combined
        // with any existing rule by AND.
        if (!HRObjectUtils.isEmpty(orgResult) && !orgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = orgResult.getHasPermOrgs();
            ruleFilter = HRObjectUtils.isEmpty(ruleFilter) ? new QFilter("contractsource.ermanorg", QCP.in, hasPermOrgs)
                : ruleFilter.and(new QFilter("contractsource.ermanorg", QCP.in, hasPermOrgs));
            ruleFilter.and(new QFilter("contractsource.adminororg", QCP.in, hasPermOrgs));
        }
        qFilters.add(ruleFilter);
    }

    private String getParentFormId() {
        IFormView parentView = this.getView().getParentView();
        if (ObjectUtils.isEmpty(parentView)) {
            return null;
        }
        ListShowParameter parameter = (ListShowParameter) parentView.getFormShowParameter();
        return parameter.getBillFormId();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "cancelinvalidate")) {
            // 作废权限校验
            if (!ContractPermissionUtils.checkCancelPermission(this.getView())) {
                args.setCancel(true);
            }
            // The status and source checks run only for exactly one selected row; a multi-row
            // cancel faces only the permission check.
            if (args.getListSelectedData().size() == 1) {
                // 作废状态校验
                checkCancelOp(args);
                // 设置标识
                this.getView().getPageCache().put(SYSTEM_INVOKE, "false");
            }
        } else if (HRStringUtils.equals(operateKey, "exportlistbyselectfields")
            || HRStringUtils.equals(operateKey, "exportdetails")) {
            // 导出权限校验
            if (!ContractPermissionUtils.checkExportPermission(this.getView())) {
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals(operateKey, "refresh")) {
            // 刷新权限校验
            if (!ContractPermissionUtils.checkQueryPermission(this.getView())) {
                args.setCancel(true);
            }
        }

    }

    private void checkCancelOp(BeforeDoOperationEventArgs args) {
        // Primary key of the single selected row, which must be a Long.
        long pkValue = (Long)args.getListSelectedData().getPrimaryKeyValues()[0];
        QFilter filter = new QFilter("id", QCP.equals, pkValue);
        DynamicObject record = CommonRepository.queryOne("hlcm_invalicontract","handlestatus,initdatasource,contractsource", new QFilter[] {filter});
        // 待签状态可作废
        if (!HRStringUtils.equals(record.getString("handlestatus"), ContInvalidHandleStatusEnum.TOBE.getValue())) {
            String errorMsg = ResManager.loadKDString("{0}（{1}）：“待签署”的数据才可作废。", "ContractRecordListPlugin_0",
                "hr-hlcm-formplugin", new Object[] {record.getString("contractsource.name"), record.getString("contractsource.empnumber")});
            this.getView().showErrorNotification(errorMsg);
            args.setCancel(true);
            return;
        }
        // 数据来源为终止、解除申请的不可作废
        String dataSource = record.getString("initdatasource");
        // Records whose initial data source is CANCEL_APPLY or TERMINAL_APPLY are rejected, and
        // the operation is cancelled.
        if (HRStringUtils.equals(dataSource, InitDataSourceEnum.CANCEL_APPLY.getValue())
            || HRStringUtils.equals(dataSource, InitDataSourceEnum.TERMINAL_APPLY.getValue())) {
            String errorMsg = ResManager.loadKDString("{0}（{1}）：数据来源为“终止申请、解除申请、”的才可作废。", "ContractRecordListPlugin_1",
                "hr-hlcm-formplugin", new Object[] {record.getString("contractsource.name"), record.getString("contractsource.empnumber")});
            this.getView().showErrorNotification(errorMsg);
            args.setCancel(true);
        }
    }

     @Override
     public void afterDoOperation(AfterDoOperationEventArgs args) {
     super.afterDoOperation(args);
     AbstractOperate op = (AbstractOperate) args.getSource();
     String operateKey = op.getOperateKey();
     if (HRStringUtils.equals( operateKey, "cancelinvalidate")) {
     // Reloads the grid so the new status shows; this refresh passes through beforeDoOperation
     // again and therefore needs query permission.
     this.getView().invokeOperation("refresh");
     }
     }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String fieldName = event.getFieldName();
        // Only the employee-number link is guarded; other hyperlinks open without a check.
        if (HRStringUtils.equals(fieldName, "contractsource_empnumber")
            && !ContractPermissionUtils.checkQueryPermission(this.getView())) {
            args.setCancel(true);
        }
    }


}
