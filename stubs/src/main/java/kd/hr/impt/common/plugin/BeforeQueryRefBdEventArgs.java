/*
 * Stand-in for the host platform: the import is about to query the rows a reference field's
 * cells may match. Plug-ins may change the filters of the query.
 */
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeQueryRefBdEventArgs {

    private final String entityId;

    private final String fieldId;

    private final String baseDataName;

    private final List<ImportBillData> billDataList;

    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String entityId, String fieldId, String baseDataName, QFilter[] filters,
        List<ImportBillData> billDataList) {
        this.entityId = entityId;
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.filters = filters;
        this.billDataList = billDataList;
    }

    /** The entity (or entry) holding the field. */
    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    /** The entity the field refers to. */
    public String getBaseDataName() {
        return baseDataName;
    }

    /** The query is made by the import run itself (always here). */
    public boolean isImportInvoke() {
        return true;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public List<ImportBillData> getBillDataList() {
        return billDataList;
    }

    /** The filters as a list that may grow. */
    public List<QFilter> arrayToList(QFilter[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
