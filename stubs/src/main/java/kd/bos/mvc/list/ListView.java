/*
 * Stand-in for the host platform: the list view of a bill form. It lists the rows of the bill's
 * entity that pass the filters the user chose and the plug-ins' setFilter filters, in the order
 * they set, and keeps a selection.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private final JSONArray userFilters;

    private final List<Object> selected = new ArrayList<>();

    public ListView(ListShowParameter parameter, IFormView parent, JSONArray userFilters) {
        super(parameter, parent);
        this.userFilters = userFilters == null ? new JSONArray() : userFilters;
    }

    @Override
    public String metadataId() {
        return getBillFormId();
    }

    @Override
    protected List<String> pluginClasses() {
        return Forms.strings(metadataId(), "listPlugins");
    }

    @Override
    public boolean open() {
        if (!super.open()) {
            return false;
        }
        refresh();
        return true;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** The rows the list shows now: filtered by the user and the plug-ins, in their order. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>();
        for (Object filter : userFilters) {
            JSONArray parts = (JSONArray) filter;
            filters.add(new QFilter(parts.getString(0), parts.getString(1), parts.get(2)));
        }
        SetFilterEvent event = new SetFilterEvent(this, filters);
        for (Object plugin : plugins) {
            ((AbstractListPlugin) plugin).setFilter(event);
        }
        List<DynamicObject> rows = Store.query(Forms.entity(metadataId()), event.getQFilters());
        Store.sort(rows, event.getOrderBy());
        return rows;
    }

    @Override
    public void refresh() {
        Host.log(this, "rows: " + ids(rows()));
    }

    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
    }

    @Override
    protected List<DynamicObject> operands() {
        return selected.stream().map(pk -> Store.get(Forms.entity(metadataId()), pk)).collect(Collectors.toList());
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operateKey) {
        kd.bos.entity.operate.result.OperationResult result = super.invokeOperation(operateKey);
        if ("refresh".equals(operateKey) && result.isSuccess()) {
            refresh();
        }
        return result;
    }

    /** A lookup opened from the filter panel: the rows of the field's entity that pass its filters. */
    public void filterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        for (Object plugin : plugins) {
            ((AbstractListPlugin) plugin).filterContainerBeforeF7Select(event);
        }
        String entity = Forms.control(metadataId(), fieldName).getString("entity");
        Host.log(this, "f7 " + fieldName + " rows: " + ids(Store.query(entity, event.getQfilters())));
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return metadataId() + " list";
    }
}
