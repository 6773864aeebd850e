/*
 * Stand-in for the host platform: one bill of an import, the data of one source row under its
 * main entity id, where it sits in the sheet, its operation type and the id its bill takes.
 */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final String mainEntityId;

    private final String sheetName;

    private final int startIndex;

    private final int endIndex;

    private final String opType;

    private final Object pkId;

    private final JSONObject data;

    public ImportBillData(String mainEntityId, String sheetName, int index, String opType, Object pkId, JSONObject data) {
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = index;
        this.endIndex = index;
        this.opType = opType;
        this.pkId = pkId;
        this.data = data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /** "new" for a new bill. */
    public String getOpType() {
        return opType;
    }

    public Object getPkId() {
        return pkId;
    }

    /** The row's data by entity id: {mainEntityId: {field: cell}}. */
    public JSONObject getData() {
        return data;
    }
}
