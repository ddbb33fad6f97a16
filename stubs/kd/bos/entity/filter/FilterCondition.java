// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** The state of a filter grid: its rows, all joined with AND. A JSON bean. */
public class FilterCondition {
    private final List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }
}
