/*
 * Stand-in for the host platform: the filters a list is opened with.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();

    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Sets the one main filter, in place of the one set before; it counts with the others. */
    public void setFilter(QFilter filter) {
        qFilters.remove(this.filter);
        this.filter = filter;
        qFilters.add(filter);
    }
}
