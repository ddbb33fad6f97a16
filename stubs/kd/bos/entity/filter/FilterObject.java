// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.filter;

/** A built filter. */
public class FilterObject {
    private final String filter;

    public FilterObject(String filter) {
        this.filter = filter;
    }

    /** The filter as text, e.g. "billno = 'A001' AND status IN ('B','C')"; empty when there is none. */
    public String getFilter() {
        return filter;
    }
}
