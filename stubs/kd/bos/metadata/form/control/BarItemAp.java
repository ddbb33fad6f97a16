// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

/** A toolbar item; its parent is the toolbar control. */
public class BarItemAp extends ButtonAp {
    public BarItemAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
