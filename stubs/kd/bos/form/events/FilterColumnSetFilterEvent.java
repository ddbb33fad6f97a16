// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FilterColumnSetFilterEvent extends SetFilterEvent {
    private final Function<String, List<Object>> commonFilterValues;

    public FilterColumnSetFilterEvent(String fieldName, Function<String, List<Object>> commonFilterValues) {
        super(fieldName, new ArrayList<>());
        this.commonFilterValues = commonFilterValues;
    }

    /** The values chosen in the common filter column of that field. */
    public List<Object> getCommonFilterValue(String fieldName) {
        return commonFilterValues.apply(fieldName);
    }
}
