// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

/** A field that a filter can use: its full name (e.g. "billno", "org") and caption. */
public class FilterField {
    private final String fullFieldName;
    private final String fullFieldCaption;

    public FilterField(String fullFieldName, String fullFieldCaption) {
        this.fullFieldName = fullFieldName;
        this.fullFieldCaption = fullFieldCaption;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public String getFullFieldCaption() {
        return fullFieldCaption;
    }
}
