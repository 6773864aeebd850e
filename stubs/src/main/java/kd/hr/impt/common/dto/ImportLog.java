/*
 * Stand-in for the host platform: the log of an import, messages by sheet row. A row with a
 * message is not imported.
 */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {

    private final List<Object[]> rows = new ArrayList<>();

    public synchronized void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rows.add(new Object[] {startIndex, message});
    }

    /** Whether the row has a message. */
    public synchronized boolean failed(int index) {
        return rows.stream().anyMatch(row -> (int) row[0] == index);
    }

    /** The messages in row order, as [row, message]. */
    public synchronized List<Object[]> entries() {
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Integer.compare((int) a[0], (int) b[0]));
        return sorted;
    }
}
