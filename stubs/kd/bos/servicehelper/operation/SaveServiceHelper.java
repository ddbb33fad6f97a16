// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

/** Saves objects into the store under their type's name; an object without an id is given one. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        if (dataEntities == null) {
            return new Object[0];
        }
        Object[] saved = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject object = dataEntities[i];
            saved[i] = Store.save(object.getDynamicObjectType().getName(), object);
        }
        return saved;
    }
}
