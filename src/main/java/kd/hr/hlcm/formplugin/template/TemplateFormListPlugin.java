/*
 * Runs the contract template list. It widens one control-strategy filter so that a fixed record
 * also appears, and it cancels delete and selected toolbar actions when the chosen rows include
 * preset templates, as judged by ContractTplService. It opens the common variable page for
 * tbltpval, removes keyword mappings for each deleted id, and opens the number link as a read-only
 * bill in a new tab.
 */
package kd.hr.hlcm.formplugin.template;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.domian.service.ContractTplService;
import kd.hr.hlcm.business.infrastructure.client.hrcs.IHRCSKeywordMappingService;
import kd.hr.hlcm.common.constants.CommonVariable;
import kd.sdk.hr.hbp.business.helper.esign.HREsignHelper;

public final class TemplateFormListPlugin extends HRDataBaseList {

    /**
     * These are the lowercase toolbar item keys that are refused on preset templates. They are
     * matched against the lowercased item key in beforeItemClick.
     */
    private static final Set<String> PRE_DATA_CHECKED_ITEM_KEYS = Collections.unmodifiableSet(
        new HashSet<String>(Arrays.asList("bar_individuation",
            "bdctrlchange",
            "orgpermchange",
            "tblassign",
            "btn_bd_unassign")));
    private static final String PAGE_COMMON_VARIABLE = "hrcs_commonvariable";


    /**
     * 设置过滤条件以过滤数据
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The filters taken from the event are changed in place and nothing is set back, so the
        // change only works because the list keeps these same QFilter objects.
        List<QFilter> filters = e.getQFilters();
        // 预置合同模板数据的筛选条件
        QFilter billFilter =
                new QFilter("id",
                        "=",
                        1555680070209637376L);
        // 构建筛选条件
        if(!CollectionUtils.isEmpty(filters)){
            // When there are no filters, the fixed id is not added on its own, so the list stays
            // unfiltered.
            buildPreDataFilter(filters, billFilter);
        }
    }

    /**
     * 构建筛选条件以过滤数据
     */
    private void buildPreDataFilter(List<QFilter> filters, QFilter billFilter) {
            for(QFilter filter : filters){
                // 控制策略为"5"时同时包含预置数据
                if("ctrlstrategy".equals(filter.getProperty())
                        && "5".equals(filter.getValue())){
                    // This changes the filter in place. For example, ctrlstrategy = "5" becomes
                    // ctrlstrategy = "5" OR id = the fixed id. It only matches when the filter
                    // value is the String "5".
                    filter.or(billFilter);
                }
            }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operKey = operate.getOperateKey();
        // The operation is not cancelled, so it continues after the common variable page is opened
        // for the signing application entity.
        if("tbltpval".equals(operKey)){
            HREsignHelper.showCommonVariablePage(this.getView(), CommonVariable.VAR_MAPPING_SCENE_ID, "hlcm_contractapplybase",
                    ResManager.loadKDString("签署申请单", "TemplateFormPlugin_19",
                            "hr-hlcm-formplugin", new Object[0]));
        }
    }

    /**
     * 列表工具栏按钮的点击事件拦截
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if(!evt.isCancel()){
            // The key is lowercased so it matches "tbldel" and the lowercase entries in
            // PRE_DATA_CHECKED_ITEM_KEYS.
            String itemKey = evt.getItemKey().toLowerCase();
            ListView listView = (ListView) this.getView();
            if("tbldel".equals(itemKey)){
                // Once delete is cancelled, the method returns and skips the
                // PRE_DATA_CHECKED_ITEM_KEYS check.
                if(checkIsDelPreData(evt, listView)){
                    return;
                }
            }
            if(PRE_DATA_CHECKED_ITEM_KEYS.contains(itemKey)){
                checkSelRows(evt, listView);
            }
        }
    }

    /**
     * 列表删除操作拦截
     */
    private boolean checkIsDelPreData(BeforeItemClickEvent evt, ListView listView) {
        ListSelectedRowCollection seldRows = listView.getSelectedRows();
        // Every selected row is checked; any preset row cancels the delete.
        for(ListSelectedRow selRow : seldRows){
            Object primaryKeyValue = selRow.getPrimaryKeyValue();
            // A primary key that is not a Long is never treated as preset data.
            if(primaryKeyValue instanceof Long){
                Long pkId = (Long) primaryKeyValue;
                if(ContractTplService.checkTplIsPreData(pkId)){
                    this.getView().showTipNotification(ResManager.loadKDString("系统预置的合同模板数据，不允许执行该操作。",
                            "TemplateFormPlugin_15", "hr-hlcm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 列表操作拦截
     */
    private void checkSelRows(BeforeItemClickEvent evt, ListView listView) {
        ListSelectedRowCollection seldRows = listView.getSelectedRows();
        // A null or empty selection passes through. Any preset row cancels the whole click.
        if(seldRows != null && seldRows.size() > 0 && checkPreData(seldRows)){
            evt.setCancel(true);
        }
    }

    /**
     * 列表选中数据判断
     */
    private boolean checkPreData(ListSelectedRowCollection seldRows) {
        //判断列表中是否包含系统预置的数据
        for(ListSelectedRow selRow : seldRows){
            Object primaryKeyValue = selRow.getPrimaryKeyValue();
            if(primaryKeyValue instanceof Long){
                Long pkId = (Long) primaryKeyValue;
                if(ContractTplService.checkTplIsPreData(pkId)){
                    this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("“%s”为系统预置的合同模板数据，不允许执行该操作。",
                            "TemplateFormPlugin_14",
                            "hr-hlcm-formplugin",
                            new Object[0]), selRow.getNumber()));
                    // The loop stops at the first preset row, so the tip shows only that row's
                    // number even when several preset rows are selected.
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 删除合同模板操作后模板关键字映射表删除
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals(args.getOperateKey(), "delete")){
            // Only successfully deleted ids are visited, so rows whose delete failed keep their
            // mappings. Each id goes through toString and Long.parseLong, so it must be numeric
            // text.
            List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
            successPkIds.forEach((successPkId) -> {
                IHRCSKeywordMappingService.getInstance()
                    .deleteKeyMapping(Long.parseLong(successPkId.toString()));
            });
        }
    }

    /**
     * 超链接点击事件更改，改为打开实体保存的页面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // 先取消已经注册的事件
        args.setCancel(true);
        if ("number".equals(args.getFieldName())) {

            BillListHyperLinkClickEvent hyperLinkClickEvent =
                (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Object pkId = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            BillList billList = (BillList)hyperLinkClickEvent.getSource();
            String formId = billList.getBillFormId();
            BillShowParameter parameter = new BillShowParameter();
            parameter.setPkId(pkId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setFormId(formId);
            // The page id joins the list page id and the primary key, so each record gets a
            // distinct page id within this list.
            parameter.setPageId(getView().getPageId() + pkId);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }
    }

}
