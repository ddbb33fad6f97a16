// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** A list cell being shown; a plug-in may give its text. */
public class PackageDataEvent extends EventObject {
    private Object formatValue;

    public PackageDataEvent(Object source) {
        super(source);
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
