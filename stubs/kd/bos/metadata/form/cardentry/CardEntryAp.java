// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.ControlAp;

/** A card entry. */
public class CardEntryAp extends ControlAp<CardEntryAp> {
    public CardEntryAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }
}
