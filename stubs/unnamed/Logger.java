// Plain stand-in for an ad-measurement SDK's logger: writes to the device log or to System.out.
package unnamed;

import android.util.Log;

final class Logger {

    private Logger() {
    }

    /** Logs at an android.util.Log priority. */
    static void log(int level, String tag, Object owner, String message) {
        Log.println(level, tag, describe(owner) + " " + message);
    }

    static void print(String prefix, String message) {
        System.out.println(prefix + message);
    }

    static String describe(Object object) {
        if (object == null) {
            return "null";
        }
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
