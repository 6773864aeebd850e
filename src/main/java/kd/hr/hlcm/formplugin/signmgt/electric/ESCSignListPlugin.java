/*
 * Narrows the electronic-sign list to records linked to an activity instance (activityins not 0)
 * whose activity id matches ActivityIdHelper's id for E_CSIGN. The two filters are added after the
 * base class's own, so they only further restrict the rows.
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
public final class ESCSignListPlugin extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        QFilter nullFilter = new QFilter("activityins", "!=", 0L);
        qFilters.add(nullFilter);
        QFilter qFilter = new QFilter("activityins.activity.id", "=", ActivityIdHelper.getActivityId(SignTabEnum.E_CSIGN));
        qFilters.add(qFilter);
    }

}
