// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public String getEntryKey() {
        return getKey();
    }

    /** The user clicks a row: it becomes the entry's current row. */
    public void clickRow(int row) {
        getView().getModel().setEntryCurrentRowIndex(getEntryKey(), row);
        for (RowClickEventListener listener : rowClickListeners) {
            listener.entryRowClick(new RowClickEvent(this, row));
        }
    }
}
