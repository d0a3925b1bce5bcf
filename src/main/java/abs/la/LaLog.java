/*
 * Forwards debug and error messages, each with a tag and a throwable, straight to android.util.Log
 * at the matching level.
 */
package abs.la;

import android.util.Log;

/**
 * The app's logging, written to android.util.Log.
 */
public final class LaLog {

    private LaLog() {
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
