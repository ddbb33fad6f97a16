// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.orm.query;

public class QCP {
    /**
     * The platform's QCP defines more operators.
     */
    public static final String equals = "=";
    public static final String in = "in";
}
