// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.event = new FilterContainerInitEvent(commonFilterColumns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return event.getCommonFilterColumns();
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return event.getCommonFilterColumns().stream().filter(c -> c.getFieldName().equals(fieldName))
                .findFirst().orElse(null);
    }
}
