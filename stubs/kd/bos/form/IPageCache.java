// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form;

/** Strings kept per page across requests. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
