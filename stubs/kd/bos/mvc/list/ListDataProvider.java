// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/** Reads a list's rows from the store through its filters; each row is a copy of the stored one. */
public class ListDataProvider {
    private String entityName;
    private QFilter[] filters;

    public void setQuery(String entityName, QFilter[] filters) {
        this.entityName = entityName;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        List<DynamicObject> stored = Store.query(entityName, filters);
        for (DynamicObject object : stored.subList(Math.min(start, stored.size()), Math.min(start + limit, stored.size()))) {
            rows.addNew().getValues().putAll(object.getValues());
        }
        return rows;
    }
}
