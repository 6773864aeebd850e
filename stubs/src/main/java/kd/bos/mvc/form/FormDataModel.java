/*
 * Stand-in for the host platform: the data model of a form view: one row of its entity, new or
 * loaded from the store. Values set on it are recorded; basedata fields take ids as references.
 */
package kd.bos.mvc.form;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Forms;
import kd.bos.host.Host;
import kd.bos.host.Store;

public class FormDataModel implements IDataModel {

    private final FormView view;

    private DynamicObject data;

    private boolean changed;

    public FormDataModel(FormView view) {
        this.view = view;
    }

    public void createNewData(String entity) {
        data = new DynamicObject(new DynamicObjectType(entity));
    }

    public void load(String entity, Object pk) {
        data = Store.get(entity, pk);
        if (data == null) {
            Host.log(view, "error: no " + entity + " row " + pk);
            createNewData(entity);
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        JSONObject field = Forms.control(view.metadataId(), key);
        String entity = field == null ? null : field.getString("entity");
        Object held = value;
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            DynamicObject stored = Store.get(entity, value);
            held = stored != null ? stored : Store.fromJson(entity, new JSONObject().fluentPut("id", value));
        } else if (field != null && "DateEdit".equals(field.getString("type")) && value instanceof String) {
            held = Store.toDate(value);
        }
        Object old = data.get(key);
        data.set(key, held);
        Object shown = held instanceof DynamicObject ? ((DynamicObject) held).getPkValue()
            : held instanceof Date ? Store.format((Date) held) : held;
        Host.log(view, "value " + key + "=" + shown);
        PropertyChangedArgs changed = new PropertyChangedArgs(() -> key, new ChangeData(old, held));
        view.plugins().forEach(plugin -> plugin.propertyChanged(changed));
    }

    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return view.getService(type);
    }
}
