/*
 * Stand-in for the host platform: a lookup about to open from a list's filter panel, with the
 * filters its rows must pass; a plug-in may point it at another entity or lookup form.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    private List<QFilter> qfilters = new ArrayList<>();

    private String refEntityId;

    private String billFormId;

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    /** The entity whose rows the lookup lists, in place of the field's own. */
    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** The form the lookup opens in. */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
