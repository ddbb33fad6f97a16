// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class PKFieldProp extends DynamicSimpleProperty {
    public PKFieldProp(String name, Class<?> propertyType) {
        super(name, propertyType, null);
    }
}
