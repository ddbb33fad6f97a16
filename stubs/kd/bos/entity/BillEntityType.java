// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    public MainOrgProp getMainOrgProperty() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof MainOrgProp) {
                return (MainOrgProp) p;
            }
        }
        return null;
    }
}
