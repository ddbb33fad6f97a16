// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

/** The rows of a list, and which of them the user picked. */
public class BillList extends Control {
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int currentRow = -1;

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    /** The user picks rows; the last one becomes the current row. */
    public void selectRows(int... indexes) {
        selectedRows.clear();
        for (int index : indexes) {
            selectedRows.add(rowInfo(index));
            currentRow = index;
        }
    }

    public ListSelectedRow rowInfo(int index) {
        return new ListSelectedRow(rows.get(index).getPkValue(), index);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
        currentRow = -1;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow < 0 ? null : rowInfo(currentRow);
    }
}
