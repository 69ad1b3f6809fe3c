/*
 * One shared instance, reached through getLogger, sends each debug message to Android's log under
 * a single fixed tag.
 */
package app.logging;

import android.util.Log;

/** The app's debug log, as HttpRequest calls it. */
public final class Logger {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void debug(String message) {
        Log.d("app", message);
    }
}
