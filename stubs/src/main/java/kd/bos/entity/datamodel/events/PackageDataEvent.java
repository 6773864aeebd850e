/*
 * Stand-in for the host platform: a cell of a grid row being packaged for the client, with its
 * formatted value, which a listener may set.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObject rowData;

    private transient Object formatValue;

    private boolean formatted;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
        formatted = true;
    }

    /** Whether a listener set the value the cell shows. */
    public boolean isFormatted() {
        return formatted;
    }
}
