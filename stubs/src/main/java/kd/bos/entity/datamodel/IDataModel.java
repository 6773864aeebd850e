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
}
