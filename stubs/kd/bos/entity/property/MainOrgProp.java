// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

/** The org that a bill belongs to. */
public class MainOrgProp extends OrgProp {
    public MainOrgProp(String name, IDataEntityType orgType) {
        super(name, orgType);
    }
}
