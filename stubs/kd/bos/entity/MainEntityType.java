// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }

    /** This entity and every entry below it, by name; each entry knows the type that holds it. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        collectEntries(this, all);
        return all;
    }

    private static void collectEntries(EntityType type, Map<String, EntityType> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntityType entry = (EntityType) ((EntryProp) p).getItemType();
                entry.setParent(type);
                all.put(entry.getName(), entry);
                collectEntries(entry, all);
            }
        }
    }
}
