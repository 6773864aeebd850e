/*
 * Empty subclass of HRDataBaseEdit marked deprecated, so it only inherits the base behavior.
 */
package kd.hr.hlcm.formplugin.base;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

@Deprecated
public final class SignBillHeadViewFormPlugin extends HRDataBaseEdit {
}
