// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message);

    void error(String message, Throwable cause);
}
