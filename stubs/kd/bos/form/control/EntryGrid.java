// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.control;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The user picks rows. */
    public void selectRows(int... rows) {
        this.selectRows = rows;
    }
}
