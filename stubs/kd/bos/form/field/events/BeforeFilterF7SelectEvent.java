// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/** The F7 of a filter column: its choices come through the filters and params that plug-ins add. */
public class BeforeFilterF7SelectEvent {
    private final String refEntityId;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final Map<String, Object> customParams = new HashMap<>();

    public BeforeFilterF7SelectEvent(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** The choices that the F7 shows. */
    public List<DynamicObject> getChoices() {
        return Store.query(refEntityId, customQFilters.toArray(new QFilter[0]));
    }
}
