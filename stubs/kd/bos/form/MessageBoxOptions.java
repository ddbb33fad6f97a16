// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel
}
