// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;

/** A button, with the operation it runs and its drop-down sub-items. */
public class ButtonAp extends ControlAp<ButtonAp> {
    private String operationKey;
    private List<DropdownItem> dropdownItems = new ArrayList<>();

    public ButtonAp(String id, String key, String name, String parentId) {
        super(id, key, name, parentId);
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
}
