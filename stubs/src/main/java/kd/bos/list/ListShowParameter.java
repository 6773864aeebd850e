/*
 * Stand-in for the host platform: what a list is opened with, naming the bill form it lists.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Carries the listed bill form, a rights flag and its filters, and opens as form bos_list.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private boolean hasRight;

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    protected String head() {
        return "list " + billFormId;
    }
}
