// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String name) {
        Object v = values.get(name);
        return v == null ? null : Long.valueOf(v.toString());
    }

    public Integer getInteger(String name) {
        Object v = values.get(name);
        return v == null ? null : Integer.valueOf(v.toString());
    }
}
