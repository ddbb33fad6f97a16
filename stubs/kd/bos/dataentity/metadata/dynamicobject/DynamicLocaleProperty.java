// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class DynamicLocaleProperty extends DynamicProperty {
    public DynamicLocaleProperty(String name) {
        super(name, OrmLocaleValue.class);
    }
}
