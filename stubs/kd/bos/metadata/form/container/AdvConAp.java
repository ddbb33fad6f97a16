// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

/** An advanced container (panel). */
public class AdvConAp extends ControlAp<AdvConAp> {
    public AdvConAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
