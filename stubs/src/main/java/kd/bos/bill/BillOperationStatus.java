/*
 * Stand-in for the host platform: the status of a bill's toolbar.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
