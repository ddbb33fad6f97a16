// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** The stand-in's in-memory database: stored objects per entity, which a run fills. */
public class Store {
    private static final Map<String, List<DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static long nextId = 100000L;

    /** Stores a new object of the entity with the given name/value pairs; an id is given when none is. */
    public static DynamicObject add(String entity, Object... nameValues) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(entity));
        object.set("id", ++nextId);
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        return save(entity, object);
    }

    /** Stores the object, replacing the one with the same pk. */
    public static DynamicObject save(String entity, DynamicObject object) {
        List<DynamicObject> list = ENTITIES.computeIfAbsent(entity, k -> new ArrayList<>());
        if (object.getPkValue() == null || "0".equals(object.getPkValue().toString())) {
            object.set("id", ++nextId);
        }
        list.removeIf(o -> new QFilter("id", "=", object.getPkValue()).test(o));
        list.add(object);
        return object;
    }

    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return ENTITIES.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(o -> QFilter.testAll(o, filters)).collect(Collectors.toList());
    }

    public static DynamicObject find(String entity, Object pk) {
        List<DynamicObject> found = query(entity, new QFilter("id", "=", pk));
        return found.isEmpty() ? null : found.get(0);
    }

    public static void clear() {
        ENTITIES.clear();
    }
}
