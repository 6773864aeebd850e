/*
 * Stand-in for the host platform: the HR base of data form plug-ins.
 */
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends HRCoreBaseBillEdit {
}
