// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One row of a filter grid: field, compare type ("=", "!=", "in", "not in") and values. */
public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private List<String> value = new ArrayList<>();

    public SimpleFilterRow() {
    }

    public SimpleFilterRow(String fieldName, String compareType, String... values) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = new ArrayList<>(Arrays.asList(values));
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
