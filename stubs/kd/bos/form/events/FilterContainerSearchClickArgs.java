// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.SearchClickEvent;

/** A search: the column just changed (FieldName/Value) and every filter row ("customfilter"). */
public class FilterContainerSearchClickArgs {
    private final SearchClickEvent searchClickEvent;
    private final Map<String, List<Object>> currentCommonFilter;

    public FilterContainerSearchClickArgs(SearchClickEvent searchClickEvent, Map<String, List<Object>> currentCommonFilter) {
        this.searchClickEvent = searchClickEvent;
        this.currentCommonFilter = currentCommonFilter;
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return searchClickEvent.getFilterValues();
    }
}
