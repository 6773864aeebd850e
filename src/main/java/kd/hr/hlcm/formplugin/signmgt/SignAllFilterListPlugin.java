/*
 * Configures the all-signings list: it fixes the row order by sign status, then signed date, then
 * deadline, and narrows the activity-name lookup in the filter panel to activities whose app
 * number is hlcm.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 全部签署管理
 */
public final class SignAllFilterListPlugin extends HRDataBaseList {

	/**
	 * @see kd.hr.hbp.formplugin.web.HRDataBaseList#setFilter(kd.bos.form.events.
	 *      SetFilterEvent)
	 */
	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		// Only the sort order is set here; no filter condition is added to the list query.
		setFilterEvent.setOrderBy("signstatus asc,signeddate asc,deadline asc");
	}

	/**
	 * @see kd.hr.hbp.formplugin.web.HRDataBaseList#filterContainerBeforeF7Select(kd.bos.form.field.events.
	 *      BeforeFilterF7SelectEvent)
	 */
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		String fieldName = args.getFieldName();
		// Lookups for every other field keep just the filters left by the superclass call.
		if (HRStringUtils.equals(fieldName, "activityins.activity.name")) {
			List<QFilter> qfilters = args.getQfilters();
			qfilters.add(new QFilter("app.number", "=", "hlcm"));
		}
	}
}
