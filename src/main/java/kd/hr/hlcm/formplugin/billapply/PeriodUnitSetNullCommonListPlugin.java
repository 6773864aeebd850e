/*
 * A list plugin that adds nothing to the HRDataBaseList behaviour it inherits.
 */
package kd.hr.hlcm.formplugin.billapply;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class PeriodUnitSetNullCommonListPlugin  extends HRDataBaseList {}
