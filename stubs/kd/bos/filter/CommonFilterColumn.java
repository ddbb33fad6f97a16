// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public CommonFilterColumn(String fieldName, String filterFieldName, String refEntity) {
        super(fieldName, filterFieldName, refEntity);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
