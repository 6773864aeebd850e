/*
 * Stand-in for the host platform: the data of an open form, its head and its entries.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    Object getValue(String key);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int rowIndex);

    int getEntryRowCount(String entry);

    int getEntryCurrentRowIndex(String entry);

    int createNewEntryRow(String entry);

    int[] batchCreateNewEntryRow(String entry, int count);

    /** Removes every row of an entry. */
    void deleteEntryData(String entry);

    void deleteEntryRow(String entry, int rowIndex);

    void deleteEntryRows(String entry, int[] rowIndexes);

    void beginInit();

    void endInit();

    void updateCache();

    <T> T getService(Class<T> type);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    boolean isDataLoaded();

    /** The entity the model edits: its form's entity. */
    kd.bos.entity.MainEntityType getDataEntityType();

    /** A value kept on the model for later events (the events of one import). */
    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);
}
