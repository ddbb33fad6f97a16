// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();
    private final Map<Integer, Boolean> rowEnable = new HashMap<>();

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    /** Locks or unlocks the combo in one entry row. */
    public void setEnable(String key, boolean enable, int row) {
        rowEnable.put(row, enable);
    }

    public boolean isEnable(int row) {
        return rowEnable.getOrDefault(row, true);
    }
}
