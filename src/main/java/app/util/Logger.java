/*
 * Passes debug and error messages to Android logging, and drops them while the static switch is
 * off.
 */
package app.util;

import android.util.Log;

public class Logger {
    /**
     * Off until GCipher.enableLogs; while off, nothing is written.
     */
    public static volatile boolean enabled = false;

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}
