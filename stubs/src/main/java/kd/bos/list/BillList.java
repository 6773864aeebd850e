/*
 * Stand-in for the host platform: the grid of a list, naming the bill form it lists.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private final String billFormId;

    public BillList(String billFormId) {
        this.billFormId = billFormId;
        setKey("billlistap");
    }

    public String getBillFormId() {
        return billFormId;
    }
}
