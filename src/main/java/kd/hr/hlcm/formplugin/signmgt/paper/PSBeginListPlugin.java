/*
 * Restricts the P_BEGIN list to records that have an activity instance whose activity id matches
 * the one ActivityIdHelper returns for P_BEGIN. The base filters are set first and these two are
 * then appended to the event's own list, so all of them apply together.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.formplugin.signmgt.ActivityIdHelper;

/**
 * @description: 待发起Tab
 */
public final class PSBeginListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Rows whose activityins is 0 have no activity instance and are dropped before the
        // activity id is compared.
        QFilter nullFilter = new QFilter("activityins", "!=", 0L);
        qFilters.add(nullFilter);
        QFilter qFilter = new QFilter("activityins.activity.id", "=",
                ActivityIdHelper.getActivityId(SignTabEnum.P_BEGIN));
        qFilters.add(qFilter);
    }
}
