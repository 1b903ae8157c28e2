/*
 * A static logging hook that forwards messages and errors to the one Listener set through
 * setListener, and drops them when none is set.
 */
package net.sylania.streamprotocol;

public class Logger {

    public static boolean debug = true;

    public interface Listener {
        void onError(Throwable throwable);

        void onError(String message);

        void onLog(String message);
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        Logger.listener = listener;
    }

    /**
     * Only log messages are gated by debug, which starts as true. The error methods below forward
     * regardless of it.
     */
    public static void log(String message) {
        if (!debug) {
            return;
        }
        if (listener != null) {
            listener.onLog(message);
        }
    }

    public static void error(Throwable throwable) {
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    public static void error(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
