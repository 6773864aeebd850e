/*
 * Stand-in for the host platform: the data model of a form view: one row of its entity, new or
 * loaded from the store, with its entries; a new row takes the default values of the form's
 * "defaults". Values set on it are recorded and, outside init mode,
 * reported to the plug-ins (setting the value a field holds changes nothing); basedata fields take ids as references, date fields take texts.
 */
package kd.bos.mvc.form;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Store;

/**
 * Keeps one DynamicObject row, new or copied by load into a row typed by the form's entity;
 * defaults and unticked check boxes fill only null fields, walking the form and then each "base"
 * form, so a derived form's values win. setValue writes to the main row or, for a field in an
 * entry, to the given entry row, a negative index meaning the current row from
 * setEntryCurrentRowIndex (0 if unset). Rows are compared by pk, so a row and its id count as the
 * same value. Changes inside beginInit and endInit leave the changed flag alone; loaded() clears
 * it.
 */
public class FormDataModel extends kd.bos.entity.datamodel.AbstractFormDataModel {

    private final FormView view;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private DynamicObject data;

    private boolean changed;

    private boolean loaded;

    private int init;

    private final Map<String, Object> contextVariables = new HashMap<>();

    public FormDataModel(FormView view) {
        this.view = view;
    }

    public void createNewData(String entity) {
        data = new DynamicObject(new DynamicObjectType(entity));
        checkBoxDefaults();
        for (String formId = view.metadataId(); formId != null; formId = Forms.form(formId).getString("base")) {
            JSONObject defaults = Forms.form(formId).getJSONObject("defaults");
            for (String name : defaults == null ? java.util.Set.<String>of() : defaults.keySet()) {
                if (data.get(name) == null) {
                    data.set(name, defaults.get(name));
                }
            }
        }
    }

    /** Loads a stored row as a row of the opened form's entity. */
    public void load(String entity, Object pk) {
        DynamicObject stored = Store.get(entity, pk);
        if (stored == null) {
            Host.log(view, "error: no " + entity + " row " + pk);
            createNewData(entity);
        } else {
            data = new DynamicObject(new DynamicObjectType(Forms.entity(view.metadataId())));
            stored.values().forEach(data::set);
        }
        checkBoxDefaults();
    }

    /** Check boxes the row does not hold are unticked. */
    private void checkBoxDefaults() {
        for (String formId = view.metadataId(); formId != null; formId = Forms.form(formId).getString("base")) {
            JSONObject fields = Forms.form(formId).getJSONObject("fields");
            for (String name : fields == null ? java.util.Set.<String>of() : fields.keySet()) {
                if ("CheckBox".equals(fields.get(name)) && data.get(name) == null) {
                    data.set(name, Boolean.FALSE);
                }
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = Forms.entryOf(view.metadataId(), key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, rowIndex < 0 ? currentRow(entry) : rowIndex);
        JSONObject field = Forms.control(view.metadataId(), key);
        String entity = field == null ? null : field.getString("entity");
        Object held = value;
        if (value instanceof DynamicObject && entity != null && !entity.equals(((DynamicObject) value).getDynamicObjectType().getName())) {
            value = ((DynamicObject) value).getPkValue();
            held = value;
        }
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            DynamicObject stored = Store.get(entity, value);
            held = stored != null ? stored : Store.fromJson(entity, new JSONObject().fluentPut("id", value));
        } else if (field != null && "DateEdit".equals(field.getString("type")) && value instanceof String) {
            held = Store.toDate(value);
        }
        Object old = target.get(key);
        if (same(old, held)) {
            return;
        }
        target.set(key, held);
        target.getDataEntityState().markChanged(key);
        changed = init == 0 || changed;
        Object shown = held instanceof DynamicObject ? ((DynamicObject) held).getPkValue()
            : held instanceof Date ? Store.format((Date) held) : held;
        Host.log(view, "value " + key + (entry == null ? "" : "[" + rowIndex + "]") + "=" + shown);
        if (init == 0) {
            PropertyChangedArgs changedArgs = new PropertyChangedArgs(() -> key, new ChangeData(rowIndex, target, old, held));
            view.plugins().forEach(plugin -> plugin.propertyChanged(changedArgs));
        }
    }

    /** Setting a field to the value it holds changes nothing. */
    private static boolean same(Object old, Object value) {
        Object left = old instanceof DynamicObject ? ((DynamicObject) old).getPkValue() : old;
        Object right = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return left == null ? right == null : right != null && Store.compare(left, right) == 0;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRow(entry);
    }

    private int currentRow(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setEntryCurrentRowIndex(String entry, int rowIndex) {
        currentRows.put(entry, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entry) {
        return batchCreateNewEntryRow(entry, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(entry));
            row.set("seq", (long) rows.size() + 1);
            rows.add(row);
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
        }
        Host.log(view, "rows added to " + entry + ": " + java.util.Arrays.toString(indexes));
        if (init == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(() -> entry, added);
            view.plugins().forEach(plugin -> plugin.afterAddRow(args));
        }
        return indexes;
    }

    @Override
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name) {
        String entry = Forms.entryOf(view.metadataId(), name);
        DynamicObjectType parent = entry == null ? new kd.bos.entity.MainEntityType(Forms.entity(view.metadataId()))
            : new kd.bos.entity.EntryType(entry);
        return new kd.bos.dataentity.metadata.IDataEntityProperty() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public DynamicObjectType getParent() {
                return parent;
            }
        };
    }

    @Override
    public void deleteEntryData(String entry) {
        if (!getEntryEntity(entry).isEmpty()) {
            getEntryEntity(entry).clear();
            Host.log(view, "rows deleted from " + entry + ": all");
        }
    }

    /** Adds the setter's rows, then sets each value as setValue does. */
    @Override
    public int[] batchCreateNewEntryRow(String entry, kd.bos.entity.datamodel.TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entry, setter.getRows().size());
        for (int i = 0; i < indexes.length; i++) {
            Object[] values = setter.getRows().get(i);
            for (int field = 0; field < values.length; field++) {
                setValue(setter.getFields().get(field), values[field], indexes[i]);
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entry, int rowIndex) {
        getEntryEntity(entry).remove(rowIndex);
        Host.log(view, "row deleted from " + entry + ": " + rowIndex);
    }

    @Override
    public void deleteEntryRows(String entry, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entry).remove(sorted[i]);
        }
        Host.log(view, "rows deleted from " + entry + ": " + java.util.Arrays.toString(sorted));
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public void updateCache() {
    }

    @Override
    public <T> T getService(Class<T> type) {
        return view.getService(type);
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public boolean isDataLoaded() {
        return loaded;
    }

    @Override
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return new kd.bos.entity.MainEntityType(Forms.entity(view.metadataId()));
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    /** The data is bound: later changes count as the user's. */
    public void loaded() {
        loaded = true;
        changed = false;
        if (data != null) {
            data.getDataEntityState().setBizChanged(false);
        }
    }
}
