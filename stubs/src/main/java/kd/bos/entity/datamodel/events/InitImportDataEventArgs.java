/*
 * Stand-in for the host platform: the start of a form's import. The plug-ins see every source row
 * (field to cell value) and the import options, and may refuse rows by index with messages.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<Map<String, Object>> sourceDataList;

    private final transient Map<String, Object> option;

    private final transient Map<Integer, List<String>> cancelMessages = new TreeMap<>();

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList, Map<String, Object> option) {
        super(source);
        this.sourceDataList = sourceDataList;
        this.option = option;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }

    /** The import options, such as "importtype" (new, override, overridenew). */
    public Map<String, Object> getOption() {
        return option;
    }

    /** Refuses a source row (by its index) with a message; the entry indexes say where in its entries. */
    public void addCancelMessage(int rowIndex, int entryIndex, int subEntryIndex, String message) {
        cancelMessages.computeIfAbsent(rowIndex, key -> new ArrayList<>()).add(message);
    }

    /** The messages of the refused rows, by row index. */
    public Map<Integer, List<String>> getCancelMessages() {
        return cancelMessages;
    }
}
