// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

/** A form's metadata: its controls in layout order, each pointing to its parent by id. */
public class FormMetadata {
    private String id;
    private String number;
    private List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** Appends controls (in order) and returns this form. */
    public FormMetadata addItems(ControlAp<?>... controls) {
        for (ControlAp<?> control : controls) {
            items.add(control);
        }
        return this;
    }

    /** The control with this id, or null. */
    public ControlAp<?> getItem(String id) {
        if (id == null) {
            return null;
        }
        for (ControlAp<?> item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }
}
