// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

/** A label. It counts as a button only when it is clickable. */
public class LabelAp extends ButtonAp {
    private boolean clickable;

    public LabelAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }

    /**
     * Always false in this stub; the platform reads it from the form's design.
     */
    public boolean isClickable() {
        return clickable;
    }
}
