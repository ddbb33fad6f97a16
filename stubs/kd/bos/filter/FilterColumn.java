// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A column of a list's filter container. */
public class FilterColumn {
    private final String fieldName;
    private final String filterFieldName;
    private final String refEntity;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName, String filterFieldName, String refEntity) {
        this.fieldName = fieldName;
        this.filterFieldName = filterFieldName;
        this.refEntity = refEntity;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFilterFieldName() {
        return filterFieldName;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(String value) {
        defaultValues = new ArrayList<>(Arrays.asList(value));
    }

    public void setDefaultValues(Object... values) {
        defaultValues = new ArrayList<>(Arrays.asList(values));
    }
}
