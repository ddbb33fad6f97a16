// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text it is given. */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        // Returns the text unchanged; the platform looks it up by resource id.
        return text;
    }
}
