/*
 * Before the list loads, rewrites any filter on one of four history reference fields so that it
 * matches by boid instead of id. A chosen value then matches every record that shares that boid,
 * not just one exact row.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 有任职经历属性列表
 */
public final class HisFieldF7FilterListPlugin extends HRDataBaseList {
    /** 支持转换为boid过滤的有任职经历的字段集合*/
    private final static Set<String> HIS_FIELDS_ID = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("signedcompanyhis.id", "departmenthis.id", "postionhis.id", "job.id")));
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Super runs first so the inherited filters are already in the list. The matching QFilter
        // objects are then changed in place.
        super.setFilter(setFilterEvent);
        // 有任职经历字段的过滤属性，根据id转换boid
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        for (QFilter qFilter : qFilters) {
            String property = qFilter.getProperty();
            if (HIS_FIELDS_ID.contains(property)) {
                // For example, "postionhis.id" becomes "postionhis.boid". Each of the four names
                // contains ".id" only once, at the end.
                String boidProperty = property.replace(".id", ".boid");
                qFilter.__setProperty(boidProperty);
            }
        }
    }
}
