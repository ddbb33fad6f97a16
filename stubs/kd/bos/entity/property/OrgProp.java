// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to an org (bos_org). */
public class OrgProp extends DynamicComplexProperty {
    public OrgProp(String name, IDataEntityType orgType) {
        super(name, orgType);
    }
}
