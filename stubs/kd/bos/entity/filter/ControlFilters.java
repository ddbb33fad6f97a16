// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

/** The values chosen in a list's filter container, by filter field name. */
public class ControlFilters {
    private final Map<String, List<Object>> filters;

    public ControlFilters(Map<String, List<Object>> filters) {
        this.filters = filters;
    }

    public List<Object> getFilter(String fieldName) {
        return filters.get(fieldName);
    }
}
