/*
 * Stand-in for the host platform: what a mobile bill form is opened with, with the bill's primary key.
 */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
