// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Rows of a query, grouped, counted and ordered in memory. */
public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            Comparator<Map<String, Object>> next = Comparator.comparing(m -> (Comparable) m.get(parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        sorted.sort(order);
        return new DataSet(sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call starts a new pass over the rows held in memory, so this stub can be iterated
        // many times, unlike the platform's DataSet, which streams its rows and can be traversed
        // only once.
        return rows.stream().map(Row::new).iterator();
    }

    /** The rows are held in memory, so closing has nothing to release. */
    @Override
    public void close() {
    }

    public static class GroupbyDataSet {
        private final List<Map<String, Object>> rows;
        private final String[] fields;
        private String countAlias;

        GroupbyDataSet(List<Map<String, Object>> rows, String[] fields) {
            this.rows = rows;
            this.fields = fields;
        }

        public GroupbyDataSet count(String alias) {
            this.countAlias = alias;
            return this;
        }

        public DataSet finish() {
            Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                List<Object> key = new ArrayList<>();
                for (String f : fields) {
                    key.add(row.get(f));
                }
                Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                    Map<String, Object> g = new LinkedHashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        g.put(fields[i], k.get(i));
                    }
                    g.put(countAlias, 0);
                    return g;
                });
                group.put(countAlias, (Integer) group.get(countAlias) + 1);
            }
            return new DataSet(new ArrayList<>(groups.values()));
        }
    }
}
