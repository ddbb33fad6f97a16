// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

/** A reference to another entity (basedata, org); its value is the referenced object. */
public class DynamicComplexProperty extends DynamicProperty {
    private final IDataEntityType complexType;

    public DynamicComplexProperty(String name, IDataEntityType complexType) {
        super(name, DynamicObject.class);
        this.complexType = complexType;
    }

    public IDataEntityType getComplexType() {
        return complexType;
    }
}
