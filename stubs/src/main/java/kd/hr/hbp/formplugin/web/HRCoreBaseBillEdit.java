/*
 * Stand-in for the host platform: the HR base of bill form plug-ins.
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class HRCoreBaseBillEdit extends AbstractBillPlugIn {
}
