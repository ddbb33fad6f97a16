// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

/** A sub-item of a toolbar button's drop-down menu. */
public class DropdownItem {
    private String key;
    private LocaleString title;
    private String operationKey;

    public DropdownItem(String key, String title, String operationKey) {
        this.key = key;
        this.title = new LocaleString(title);
        this.operationKey = operationKey;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getTitle() {
        return title;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
