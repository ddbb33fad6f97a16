// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A control's design metadata. T is the concrete control metadata type.
 */
public class ControlAp<T> {
    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private boolean hidden;
    private String visible;

    /** A control with its id, key, caption and parent control's id (null for the root). */
    public ControlAp(String id, String key, String name, String parentId) {
        this.id = id;
        this.key = key;
        this.name = new LocaleString(name);
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The states in which the control shows, e.g. "new,edit,view". */
    public String getVisible() {
        // Always null in this stub, as nothing sets it; the platform reads it from the form's
        // design.
        return visible;
    }
}
