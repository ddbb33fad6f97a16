// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    /** Hears the button inside the text box, which {@link #click()} presses. */
    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
