/*
 * Stand-in for the host platform: the edit control of a basedata field, with its lookup (F7).
 * A lookup lists the rows of the referenced entity that pass the filters its listeners set, through
 * the lookup list's plug-ins where the entity's form names some ("lookupPlugins"); on an entry
 * field it is opened from the entry's current row.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.Forms;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The host opening this field's lookup. */
    public void f7() {
        String entity = Forms.control(((FormView) getView()).metadataId(), getKey()).getString("entity");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, parameter);
        String entry = Forms.entryOf(((FormView) getView()).metadataId(), getKey());
        if (entry != null) {
            event.setRow(getView().getModel().getEntryCurrentRowIndex(entry));
        }
        listeners.forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            log("f7 " + getKey() + ": cancelled");
            return;
        }
        List<DynamicObject> rows = Forms.strings(entity, "lookupPlugins").isEmpty()
            ? Store.query(entity, parameter.getListFilterParameter().getQFilters()) : new ListView(parameter, getView(), null).lookup();
        if (rows == null) {
            log("f7 " + getKey() + ": cancelled");
            return;
        }
        log("f7 " + getKey() + ": " + parameter.describe() + " rows: " + rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }
}
