/*
 * Serves the list of contract, employee protocol and non-employee protocol files. The filter panel
 * starts with no sign status preselected and lists the sign companies the user may access as combo
 * items. The sign company F7 is limited by org permission and to status C. setFilter adds a
 * protocol type condition chosen from the bill form id. A hyperlink click opens the record
 * read-only in a new main tab.
 */
package kd.hr.hlcm.formplugin.billapply.contractfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.infrastructure.client.PermissionService;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ListShowUtil;

/**
 * @Description 劳动合同档案/员工协议档案/非员工协议档案
 */
public final class ContractFileProtocolListPlugins  extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        //设置过滤条件签订状态默认为空
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // The sign status filter is taken to be the first common filter column; an empty default
        // array clears any preset selection.
        FilterColumn signstatus = commonFilterColumns.get(0);
        signstatus.setDefaultValues(new Object[0]);
        //设置签订公司下拉框显示
        FilterColumn filterColumn = args.getFilterColumn("actualsigncompany.name");
        if(filterColumn!=null){
            // Combo items are built only when the permission lookup returns data; otherwise the
            // column is left unchanged.
            DynamicObject[] baseDataDys = PermissionService.getBaseDataDys("hbss_signcompany",true);
            if(baseDataDys!=null){
                CommonBaseDataFilterColumn commonBaseDataFilterColumn = (CommonBaseDataFilterColumn)filterColumn;
                commonBaseDataFilterColumn.setComboItems(ListShowUtil.buildComboItems(baseDataDys));
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        //过滤签订公司
        if ("actualsigncompany.id".equals(fieldName) || "actualsigncompany.name".equals(fieldName)) {
            // When the org filter is null, the selection keeps the filters the event already had.
            // Otherwise they are replaced by the org filter plus status C.
            QFilter filter = PermissionService.getBaseDataFilterByOrg("hbss_signcompany",true);
            if (filter != null) {
                List<QFilter> qFilterList = new ArrayList<>(2);
                QFilter enableFilter = new QFilter("status", "=", "C");
                qFilterList.add(filter);
                qFilterList.add(enableFilter);
                args.setQfilters(qFilterList);
            }
        }
    }

    public void setFilter(SetFilterEvent setFilterEvent) {
        IListView view = (IListView)this.getView();
        String billFormId = view.getBillFormId();
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Null entries are removed before a condition is appended, so the list holds only real
        // filters.
        qFilters.removeIf(Objects::isNull);
        //合同协议类型过滤
        switch (billFormId) {
            case "hlcm_contractfileother": {
                qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey()));
                break;
            }
            case "hlcm_contractfileemp": {
                qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey()));
                break;
            }
            case "hlcm_contract":{
                qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey()));
                break;
            }
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //点击超链接，关闭默认的处理事件
        args.setCancel(true);
        IListView view = (IListView)this.getView();
        //获取当前行数据id
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Object pkId = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(pkId);
        String formId = view.getBillFormId();
        billShowParameter.setFormId(formId);
        //设置状态
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }
}
