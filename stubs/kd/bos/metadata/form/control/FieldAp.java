// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** A header field. */
public class FieldAp extends ControlAp<FieldAp> {
    public FieldAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
