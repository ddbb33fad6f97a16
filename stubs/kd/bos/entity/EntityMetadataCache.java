// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;

/** The entity metadata of other apps' bills, which a run registers. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            throw new KDException("实体" + number + "的元数据不存在。");
        }
        return type;
    }

    public static void clear() {
        TYPES.clear();
    }
}
