// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The metadata of an entity (a bill's header or one of its entries). */
public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }
}
