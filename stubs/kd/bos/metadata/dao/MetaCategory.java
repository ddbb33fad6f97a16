// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.dao;

/** The kind of metadata to read. */
public enum MetaCategory {
    Form
}
