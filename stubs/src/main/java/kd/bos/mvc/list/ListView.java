/*
 * Stand-in for the host platform: the list view of a bill form. It sets up its filter panel and
 * columns from the metadata (its own, else its base's), lists the rows of the bill's entity that
 * pass the filters it was opened with, its preset ones ("presetFilters"), the ones the user chose,
 * those of the organisations the user may query ("mainOrg", the row's organisation) and the
 * plug-ins' setFilter filters, in the order they set,
 * with the cells the plug-ins format, and keeps a selection. Scheme filters and columns the
 * plug-ins remove are recorded.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ListView extends FormView implements IListView {

    private final JSONArray userFilters;

    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter, IFormView parent, JSONArray userFilters) {
        super(parameter, parent);
        this.userFilters = userFilters == null ? new JSONArray() : userFilters;
    }

    @Override
    public String metadataId() {
        return getBillFormId();
    }

    /** The list's plug-ins; a lookup's (a list shown as "bos_listf7") are the form's "lookupPlugins". */
    @Override
    protected List<String> pluginClasses() {
        return Forms.strings(metadataId(), "bos_listf7".equals(getFormShowParameter().getFormId()) ? "lookupPlugins" : "listPlugins");
    }

    private List<AbstractListPlugin> listPlugins() {
        return plugins.stream().map(AbstractListPlugin.class::cast).collect(Collectors.toList());
    }

    @Override
    public boolean open() {
        if (!super.open()) {
            return false;
        }
        List<String> filters = Forms.strings(Forms.declaring(metadataId(), "filters"), "filters");
        List<String> schemeFilters = Forms.strings(Forms.declaring(metadataId(), "schemeFilters"), "schemeFilters");
        if (!filters.isEmpty() || !schemeFilters.isEmpty()) {
            List<FilterColumn> columns = filters.stream().map(name -> name.contains(".")
                ? new CommonBaseDataFilterColumn(name, this) : new FilterColumn(name, this)).collect(Collectors.toList());
            List<FilterColumn> scheme = schemeFilters.stream().map(name -> new FilterColumn(name, this)).collect(Collectors.toList());
            listPlugins().forEach(plugin -> plugin.filterContainerInit(new FilterContainerInitArgs(columns, scheme)));
            removed("scheme filters", schemeFilters, scheme.stream().map(FilterColumn::getFieldName).collect(Collectors.toList()));
        }
        List<String> columns = Forms.strings(Forms.declaring(metadataId(), "columns"), "columns");
        if (!columns.isEmpty()) {
            List<IListColumn> listColumns = columns.stream().map(name -> new ListColumn(name, this)).collect(Collectors.toList());
            listPlugins().forEach(plugin -> plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(listColumns)));
            removed("columns", columns, listColumns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList()));
        }
        JSONObject compare = Forms.form(Forms.declaring(metadataId(), "compare")).getJSONObject("compare");
        for (String field : compare == null ? List.<String>of() : compare.keySet()) {
            List<ValueMapItem> items = compare.getJSONArray(field).stream().map(value -> new ValueMapItem(value.toString()))
                .collect(Collectors.toList());
            listPlugins().forEach(plugin -> plugin.listColumnCompareTypesSet(new ListColumnCompareTypesSetEvent(field, items)));
            Host.log(this, "compare " + field + ": " + items);
        }
        refresh();
        return true;
    }

    private void removed(String what, List<String> given, List<String> kept) {
        List<String> gone = given.stream().filter(name -> !kept.contains(name)).collect(Collectors.toList());
        if (!gone.isEmpty()) {
            Host.log(this, what + " removed: " + String.join(", ", gone));
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshData() {
        refresh();
    }

    /** After new or modify, the list opens the bill (new, or the first selected row for editing). */
    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey) {
        kd.bos.entity.operate.result.OperationResult result = super.invokeOperation(operateKey);
        boolean modify = "modify".equals(operateKey) && !selected.isEmpty();
        if (result.isSuccess() && ("new".equals(operateKey) || modify)) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setStatus(modify ? OperationStatus.EDIT : OperationStatus.ADDNEW);
            bill.setPkId(modify ? selected.get(0).getPrimaryKeyValue() : null);
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
            listPlugins().forEach(plugin -> plugin.beforeShowBill(event));
            showForm(bill);
        }
        return result;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** As a lookup: the list's plug-ins hear the open up to preOpenForm; the rows they leave, or null when they cancelled it. */
    public List<DynamicObject> lookup() {
        return preOpen() ? rows() : null;
    }

    /** The rows the list shows now: filtered by the opener, the user and the plug-ins, in their order. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        JSONObject form = Forms.form(Forms.declaring(metadataId(), "presetFilters"));
        for (JSONArray given : List.of(form.containsKey("presetFilters") ? form.getJSONArray("presetFilters") : new JSONArray(), userFilters)) {
            for (Object filter : given) {
                JSONArray parts = (JSONArray) filter;
                filters.add(new QFilter(parts.getString(0), parts.getString(1), parts.get(2)));
            }
        }
        String mainOrg = Forms.form(Forms.declaring(metadataId(), "mainOrg")).getString("mainOrg");
        HasPermOrgResult orgs = mainOrg == null ? null
            : PermissionServiceHelper.getAllPermOrgs(Host.userId(), "hlcm", metadataId(), "47150e89000000ac");
        if (orgs != null && !orgs.hasAllOrgPerm()) {
            filters.add(new QFilter(mainOrg, "in", orgs.getHasPermOrgs()));
        }
        SetFilterEvent event = new SetFilterEvent(this, filters);
        listPlugins().forEach(plugin -> plugin.setFilter(event));
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        if (event.getCustomQFilters() != null) {
            all.addAll(event.getCustomQFilters());
        }
        List<DynamicObject> rows = Store.query(Forms.table(metadataId()), all);
        Store.sort(rows, event.getOrderBy());
        return rows;
    }

    /** Lists the rows; each cell of the metadata's columns a plug-in formats is recorded. */
    @Override
    public void refresh() {
        List<DynamicObject> rows = rows();
        Host.log(this, "rows: " + ids(rows));
        for (String column : Forms.strings(Forms.declaring(metadataId(), "columns"), "columns")) {
            for (DynamicObject row : rows) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column), row, row.get(column));
                listPlugins().forEach(plugin -> plugin.packageData(event));
                if (event.isFormatted()) {
                    Host.log(this, "cell " + column + "[" + row.getPkValue() + "]: " + event.getFormatValue());
                }
            }
        }
    }

    public void select(List<Object> pks) {
        selected.clear();
        for (Object pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer) pk) : pk);
            DynamicObject stored = Store.get(Forms.table(metadataId()), row.getPrimaryKeyValue());
            row.setNumber(stored == null ? null : stored.getString("number"));
            selected.add(row);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    protected ListSelectedRowCollection selection() {
        return selected;
    }

    @Override
    protected List<DynamicObject> operands() {
        return selected.stream().map(row -> Store.get(Forms.table(metadataId()), row.getPrimaryKeyValue()))
            .filter(java.util.Objects::nonNull).collect(Collectors.toList());
    }

    /** A lookup opened from the filter panel: the rows of the field's entity that pass its filters. */
    public void filterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        listPlugins().forEach(plugin -> plugin.filterContainerBeforeF7Select(event));
        String entity = event.getRefEntityId() != null ? event.getRefEntityId() : Forms.control(metadataId(), fieldName).getString("entity");
        Host.log(this, "f7 " + fieldName + (event.getBillFormId() == null ? "" : " form " + event.getBillFormId())
            + (event.getRefEntityId() == null ? "" : " entity " + entity) + " rows: " + ids(Store.query(entity, event.getQfilters())));
    }

    /** A click on a hyperlink cell: unless a plug-in cancels it, the host opens the row's bill, as the plug-ins set it before it shows. */
    public void hyperLinkClick(String fieldName, Object pk) {
        Object key = pk instanceof Integer ? Long.valueOf((Integer) pk) : pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(new BillList(getBillFormId()), fieldName,
            new ListSelectedRow(key)));
        listPlugins().forEach(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(key);
            bill.setStatus(OperationStatus.VIEW);
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
            listPlugins().forEach(plugin -> plugin.beforeShowBill(event));
            showForm(bill);
        }
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return metadataId() + " list";
    }
}
