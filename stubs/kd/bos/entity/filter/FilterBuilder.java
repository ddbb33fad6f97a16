// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.MainEntityType;

/**
 * Turns a filter grid's condition into text. Rows whose field (a property name, or a dotted path
 * through references and entries such as "org.number" or "entryentity.qty") is not on the entity
 * type, or whose compare type is unknown or lacks a value, are left out. The boolean arguments are
 * accepted and not used.
 */
public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private FilterObject filterObject = new FilterObject("");

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean flag) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter(boolean flag) {
        List<String> parts = new ArrayList<>();
        if (condition != null && condition.getFilterRow() != null) {
            for (SimpleFilterRow row : condition.getFilterRow()) {
                IDataEntityProperty prop = findField(entityType, row.getFieldName());
                if (prop == null || prop instanceof DynamicCollectionProperty) {
                    continue;
                }
                String text = rowText(row);
                if (text != null) {
                    parts.add(text);
                }
            }
        }
        filterObject = new FilterObject(String.join(" AND ", parts));
    }

    /** The filter built by the last buildFilter call (empty before it). */
    public FilterObject getFilterObject() {
        return filterObject;
    }

    private static IDataEntityProperty findField(IDataEntityType type, String fieldName) {
        if (type == null || fieldName == null || fieldName.isEmpty()) {
            return null;
        }
        IDataEntityType current = type;
        IDataEntityProperty prop = null;
        for (String part : fieldName.split("\\.")) {
            if (current == null || current.getProperties() == null) {
                return null;
            }
            prop = current.getProperties().get(part);
            if (prop == null) {
                return null;
            }
            if (prop instanceof DynamicComplexProperty) {
                current = ((DynamicComplexProperty) prop).getComplexType();
            } else if (prop instanceof DynamicCollectionProperty) {
                current = ((DynamicCollectionProperty) prop).getItemType();
            } else {
                current = null;
            }
        }
        return prop;
    }

    private static String rowText(SimpleFilterRow row) {
        String field = row.getFieldName();
        String op = row.getCompareType() == null ? "" : row.getCompareType().trim().toUpperCase();
        List<String> values = row.getValue() == null ? Collections.<String>emptyList() : row.getValue();
        if (values.isEmpty()) {
            return null;
        }
        switch (op) {
            case "IN":
            case "NOT IN":
                List<String> quoted = new ArrayList<>();
                for (String v : values) {
                    quoted.add(quote(v));
                }
                return field + " " + op + " (" + String.join(",", quoted) + ")";
            case "=":
            case "!=":
                return field + " " + op + " " + quote(values.get(0));
            default:
                return null;
        }
    }

    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }
}
