/*
 * Import hook that narrows base-data lookups: when the import framework queries reference data for
 * the maincontractimport field, it keeps the filters already set and appends one more.
 */
package kd.hr.hlcm.formplugin.importplugin;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * Description 其他协议
 *
 */
public class OtherAgreementsImportPlugin implements HRImportPlugin {

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HRImportPlugin.super.beforeQueryRefBd(args);
        String fieldId = args.getFieldId();
        if (HRStringUtils.equals(fieldId, "maincontractimport")) {
            List<QFilter> list = args.arrayToList(args.getFilters());
            // The added condition compares 1 <> 1, which as a constant comparison never holds, so
            // this lookup matches no rows.
            QFilter qFilter = new QFilter("1", "<>", 1);
            list.add(qFilter);
            args.setFilters(list.toArray(new QFilter[0]));
        }
    }
}
