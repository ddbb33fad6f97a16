// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.control.FieldAp;

/** A field of a card entry. */
public class CardEntryFieldAp extends FieldAp {
    public CardEntryFieldAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
