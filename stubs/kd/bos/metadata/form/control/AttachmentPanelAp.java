// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** An attachment panel. */
public class AttachmentPanelAp extends ControlAp<AttachmentPanelAp> {
    public AttachmentPanelAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
