// Plain stand-in for an ad-measurement SDK's exception, with a helper that reports a caught one
// to the device log.
package unnamed;

import android.util.Log;

class MoatException extends Exception {

    MoatException(String message) {
        super(message);
    }

    static void report(Exception e) {
        Log.w("MoatException", "Caught: " + e, e);
    }
}
