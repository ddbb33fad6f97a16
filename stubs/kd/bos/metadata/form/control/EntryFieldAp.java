// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

/** A field of an entry (grid); its parent is the entry or a container inside it. */
public class EntryFieldAp extends FieldAp {
    public EntryFieldAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
