// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

/** An image. It counts as a button only when it is clickable. */
public class ImageAp extends ButtonAp {
    private boolean clickable;

    public ImageAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }

    /**
     * Always false in this stub; the platform reads it from the form's design.
     */
    public boolean isClickable() {
        return clickable;
    }
}
