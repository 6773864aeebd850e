/*
 * Restricts the electronic-sign list to records whose activityins reference is not 0 and whose
 * activity id equals the one ActivityIdHelper returns for E_BEGIN. Both filters are appended after
 * the base class's filters, so they narrow the list rather than replace it.
 */
package kd.hr.hlcm.formplugin.signmgt.electric;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.formplugin.signmgt.ActivityIdHelper;

/**
 * 电子签署列表插件，按签署活动过滤
 */
public final class ESBeginListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        QFilter nullFilter = new QFilter("activityins", "!=", 0L);
        qFilters.add(nullFilter);
        QFilter qFilter = new QFilter("activityins.activity.id", "=", ActivityIdHelper.getActivityId(SignTabEnum.E_BEGIN));
        qFilters.add(qFilter);
    }
}
