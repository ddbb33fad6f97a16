// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.datamodel;

import java.util.Map;
import java.util.TreeMap;

/** Values of new entry rows, by row index and field. */
public class TableValueSetter {
    private final Map<Integer, Map<String, Object>> rows = new TreeMap<>();

    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int row) {
        rows.computeIfAbsent(row, r -> new TreeMap<>()).put(field, value);
    }

    public Map<Integer, Map<String, Object>> getRows() {
        return rows;
    }
}
