// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.logging;

/** Logs to stderr. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message) {
                System.err.println("INFO " + type.getSimpleName() + ": " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }

            public void error(String message, Throwable cause) {
                error(message + " " + cause);
            }
        };
    }
}
