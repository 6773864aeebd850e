/*
 * Stand-in for the host platform: what a basedata form is opened with.
 */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
