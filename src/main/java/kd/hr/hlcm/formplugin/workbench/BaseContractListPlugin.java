/*
 * Base list plugin for workbench contract lists. Its behaviour is driven by the "protocoltype"
 * custom param: it filters rows to that type, chooses the F7 reference entities, drops the
 * contract.lastplanenddate filter and column unless the type is "1", and shows the button set for
 * that type. For sign operations it first checks that only one row is selected and that the
 * hlcm_prewarn record still exists with no pending or in-flow application. After the operation it
 * opens the matching bill form through WorkBenchHelper. The close operation closes both this view
 * and its parent page.
 */
package kd.hr.hlcm.formplugin.workbench;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.enums.PreWarnPersonStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;

/**
 * <p>合同列表基类</p>
 */
public abstract class BaseContractListPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(BaseContractListPlugin.class);
    /**
     * The TBL keys are controls shown or hidden in afterBindData. The lowercase keys are operation
     * keys matched in beforeDoOperation and afterDoOperation.
     */
    private static final String TBLCXQ = "tblcxq";
    private static final String TBLYXQ = "tblyxq";
    private static final String TBLYZZ = "tblyzz";
    private static final String TBLQXQ = "tblqxq";
    private static final String CXQ = "cxq";
    private static final String YXQ = "yxq";
    private static final String YZZ = "yzz";
    private static final String QXQ = "qxq";
    private static final String CGX = "cgx";

    /**
     * Only operations in this list get the single-row and prewarn status checks; renewinquiry and
     * every other key skip them.
     */
    private static final List<String> SIGN_DATA_OP_KEYS =
            Lists.newArrayList(CXQ, YXQ, YZZ, QXQ, CGX);
    /**
     * These are the F7 fields whose lookup is adjusted in filterContainerBeforeF7Select.
     */
    private static final String FIELD_CONTRACT_NUMBER = "contract.number";
    private static final String FIELD_CONTRACT_ACTUAL_SIGN_COMPANY_NAME =
            "contract.actualsigncompany.name";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        String protocolType =
                (String) getView().getFormShowParameter().getCustomParams().get("protocoltype");
        // The filter is appended after the base class's filters, so each list only shows rows of
        // the protocol type it was opened with.
        QFilter protocolContractFilter = new QFilter("protocoltype", "=", protocolType);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        qFilters.add(protocolContractFilter);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String protocolType =
                (String) getView().getFormShowParameter().getCustomParams().get("protocoltype");
        String fieldName = args.getFieldName();
        if (HRStringUtils.isEmpty(fieldName)) {
            return;
        }
        // For the contract number, type "1" looks up hlcm_contract; every other type, including a
        // missing one, looks up hlcm_contractfileemp.
        switch (fieldName) {
            case FIELD_CONTRACT_NUMBER:
                if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
                    args.setRefEntityId("hlcm_contract");
                } else {
                    args.setRefEntityId("hlcm_contractfileemp");
                }
                break;
            case FIELD_CONTRACT_ACTUAL_SIGN_COMPANY_NAME:
                QFilter signCompanyFilter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany", true);
                // When the permission service returns no filter, the sign company lookup is left
                // without an org restriction.
                Optional.ofNullable(signCompanyFilter).ifPresent(filter -> args.getQfilters().add(filter));
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String protocolType =
                (String) getView().getFormShowParameter().getCustomParams().get("protocoltype");

        // The last plan end date filter column is kept only for type "1"; every other type removes
        // it from the scheme filter.
        if (HRStringUtils.equals(protocolType, ProtocolTypeEnum.CON.getCombKey())) {
            return;
        }
        args.getSchemeFilterColumns().removeIf(col ->
                HRStringUtils.equals(col.getFieldName(), "contract.lastplanenddate"));
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        String protocolType =
                (String) getView().getFormShowParameter().getCustomParams().get("protocoltype");
        // The list column follows the same rule. The constant-first equals means a missing type
        // also removes the column.
        if (ProtocolTypeEnum.CON.getCombKey().equals(protocolType)) {
            return;
        }
        args.getListColumns().removeIf(col ->
                HRStringUtils.equals(col.getListFieldKey(), "contract.lastplanenddate"));
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // All four are hidden first and then only the set for the type is shown, so one set is
        // visible at a time. For example, type "2" shows TBLYXQ and TBLYZZ.
        getView().setVisible(Boolean.FALSE, TBLCXQ, TBLYXQ, TBLYZZ, TBLQXQ);
        String protocolType =
                (String) getView().getFormShowParameter().getCustomParams().get("protocoltype");
        switch (Objects.toString(protocolType, "")) {
            case "2":
                // 用工协议
                getView().setVisible(Boolean.TRUE, TBLYXQ, TBLYZZ);
                break;
            case "3":
                // 其他协议
                getView().setVisible(Boolean.TRUE, TBLQXQ);
                break;
            // Type "1", a missing type and any other value all fall through to the TBLCXQ set.
            case "1":
            default:
                // 默认为劳动合同
                getView().setVisible(Boolean.TRUE, TBLCXQ);
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Sends a closeWindow client action carrying the parent page id, then closes this view.
        // The early return skips the sign checks, and the code needs a parent view to exist.
        if (HRStringUtils.equals(operateKey, "close")) {
            Map<String, Object> param = Maps.newLinkedHashMapWithExpectedSize(1);
            param.put("pageId", getView().getParentView().getPageId());
            IClientViewProxy clientViewProxy = getModel().getService(IClientViewProxy.class);
            clientViewProxy.addAction("closeWindow", Lists.newArrayList(param));
            getView().close();
            return;
        }
        if (!SIGN_DATA_OP_KEYS.contains(operateKey)) {
            return;
        }
        // Several selected rows are rejected because each sign operation opens a bill for exactly
        // one prewarn record.
        if (getSelectedRows().size() > 1) {
            args.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("每次只能处理一条数据。",
                    "BaseContractListPlugin_1", "hr-hlcm-formplugin", new Object[0]));
            return;
        }
        validateBeforeOperation(args, operateKey);
    }

    private void validateBeforeOperation(BeforeDoOperationEventArgs args, String operateKey) {
        // 判断当前状态
        ListSelectedRow listSelectedRow = getSelectedRows().get(0);

        // The selected row's primary key is used as a hlcm_prewarn key, and only startstatus is
        // loaded for the check.
        DynamicObject preWarn = CommonRepository.queryDynamicObjectByPk("hlcm_prewarn",
                "startstatus", listSelectedRow.getPrimaryKeyValue());
        // 校验当前预警是否存在
        if (Objects.isNull(preWarn)) {
            getView().showErrorNotification(ResManager.loadKDString("当前页面数据发生变化，将自动刷新。",
                    "BaseContractListPlugin_2", "hr-hlcm-formplugin", new Object[0]));
            getView().invokeOperation("refresh");
            args.setCancel(true);
            return;
        }

        // 待提交申请校验
        if (PreWarnPersonStatusEnum.TOSUBMIT.getCombKey().equals(preWarn.get("startstatus"))) {
            args.setCancel(true);
            String msg = "";
            // The message is chosen by operation key, each naming the page where the bill is.
            switch (operateKey) {
                case CXQ:
                    msg = ResManager.loadKDString("已存在待提交申请的单据，请至劳动合同续签页面操作。",
                            "BaseContractListPlugin_3", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case YXQ:
                    msg = ResManager.loadKDString("已存在待提交申请的单据，请至用工协议新签页面操作。",
                            "BaseContractListPlugin_4", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case YZZ:
                    msg = ResManager.loadKDString("已存在待提交申请的单据，请至用工协议终止页面操作。",
                            "BaseContractListPlugin_5", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case CGX:
                    msg = ResManager.loadKDString("已存在待提交申请的单据，请至劳动合同改签页面操作。",
                            "BaseContractListPlugin_6", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case QXQ:
                    msg = ResManager.loadKDString("已存在待提交申请的单据，请至其他附属协议新签页面操作。",
                            "BaseContractListPlugin_11", "hr-hlcm-formplugin", new Object[0]);
                    break;
                default:
                    break;
            }
            getView().showErrorNotification(msg);
        }

        // 流程进行中校验
        if (PreWarnPersonStatusEnum.PROCESSIN.getCombKey().equals(preWarn.get("startstatus"))) {
            args.setCancel(true);
            String msg = "";
            switch (operateKey) {
                case CXQ:
                    msg = ResManager.loadKDString("已存在流程进行中的单据，请至劳动合同续签页面操作。",
                            "BaseContractListPlugin_7", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case YXQ:
                    msg = ResManager.loadKDString("已存在流程进行中的单据，请至用工协议新签页面操作。",
                            "BaseContractListPlugin_8", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case YZZ:
                    msg = ResManager.loadKDString("已存在流程进行中的单据，请至用工协议终止页面操作。",
                            "BaseContractListPlugin_9", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case CGX:
                    msg = ResManager.loadKDString("已存在流程进行中的单据，请至劳动合同改签页面操作。",
                            "BaseContractListPlugin_10", "hr-hlcm-formplugin", new Object[0]);
                    break;
                case QXQ:
                    msg = ResManager.loadKDString("已存在流程进行中的单据，请至其他附属协议新签页面操作。",
                            "BaseContractListPlugin_12", "hr-hlcm-formplugin", new Object[0]);
                    break;
                default:
                    break;
            }
            getView().showErrorNotification(msg);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Each sign key maps to the bill form it opens. This branch is reached after the checks in
        // beforeDoOperation have let the operation through.
        switch (operateKey) {
            case CXQ:
                openPage("hlcm_contractapplyrenew");
                break;
            case YXQ:
                openPage("hlcm_empprotocolnew");
                break;
            case YZZ:
                openPage("hlcm_empprotocolterminate");
                break;
            case QXQ:
                openPage("hlcm_otheragreements");
                break;
            case CGX:
                openPage("hlcm_contractapplychange");
                break;
            case "renewinquiry":
                // 点击启动询问按钮，强制列表页刷新
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    private void openPage(String formId) {
        // The cast relies on this plugin being attached to a list view. An empty result means the
        // certificate check failed or nothing was selected; that case only logs.
        Optional<Object> selectRowPrimaryKeyValue = WorkBenchHelper.getSelectRowPrimaryKeyValue((IListView) this.getView(), formId);
        if (!selectRowPrimaryKeyValue.isPresent()) {
            LOGGER.info("openPage.selectRowPrimaryKeyValue.is.not.present.");
            return;
        }
        Object primaryKeyValue = selectRowPrimaryKeyValue.get();
        // The same key is used again as a hlcm_prewarn key, this time to load the employee and the
        // contract's position type needed to find the latest assignment.
        DynamicObject preWarn = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_prewarn",
                "contract.postype.id,employee.id", primaryKeyValue);
        Long employeeId = preWarn.getLong("employee.id");

        //合同上的岗位类型
        Long posTypeId = preWarn.getLong("contract.postype.id");
        // The primary key is also passed along because it seeds the new page's id.
        WorkBenchHelper.open(employeeId, posTypeId, formId, this.getView(), primaryKeyValue);
    }

}
