// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A condition on a property path, evaluated in memory as the database would: references compare
 * by their pk, numbers by value, booleans as "1"/"0"; a path through an entry matches when any
 * row does. {@link #and} joins in place.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject data) {
        List<Object> found = new ArrayList<>();
        collect(data, property, found);
        boolean matched;
        switch (cp) {
            case "=":
                matched = found.stream().anyMatch(v -> same(v, value));
                break;
            case "!=":
            case "<>":
                matched = found.stream().anyMatch(v -> !same(v, value));
                break;
            case "in":
                matched = found.stream().anyMatch(v -> values().stream().anyMatch(w -> same(v, w)));
                break;
            case "not in":
                matched = found.stream().anyMatch(v -> values().stream().noneMatch(w -> same(v, w)));
                break;
            // Only "=", "!=", "<>", "in" and "not in" are evaluated in this stub; any other
            // compare type, such as ">" or "like", throws here, whereas the platform's QFilter
            // accepts those.
            default:
                throw new UnsupportedOperationException("compare type " + cp);
        }
        return matched && ands.stream().allMatch(f -> f.test(data));
    }

    public static boolean testAll(DynamicObject data, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(data));
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static void collect(Object data, String path, List<Object> found) {
        if (data instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) data) {
                collect(row, path, found);
            }
            return;
        }
        if (path.isEmpty() || !(data instanceof DynamicObject)) {
            found.add(data instanceof DynamicObject ? ((DynamicObject) data).getPkValue() : data);
            return;
        }
        DynamicObject object = (DynamicObject) data;
        if (object.getValues().containsKey(path)) {
            collect(object.get(path), "", found);
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        collect(object.get(head), dot < 0 ? "" : path.substring(dot + 1), found);
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        a = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : a;
        b = b instanceof Boolean ? ((Boolean) b ? "1" : "0") : b;
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.toString().equals(b.toString());
    }
}
