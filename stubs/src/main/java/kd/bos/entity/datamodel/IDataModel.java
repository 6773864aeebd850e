/*
 * Stand-in for the host platform: the data of an open form.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    <T> T getService(Class<T> type);

    void setDataChanged(boolean changed);
}
