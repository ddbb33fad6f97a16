// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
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

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Every filter that the list applies. */
    public QFilter[] allFilters() {
        List<QFilter> all = new ArrayList<>(qFilters);
        all.add(filter);
        return all.toArray(new QFilter[0]);
    }
}
