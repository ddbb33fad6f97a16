// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.plugin;

/** A plug-in that the host creates for a form from its form file. */
public interface IFormPlugin {
}
