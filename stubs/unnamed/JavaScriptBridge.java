// Plain stand-in for an ad-measurement SDK's JavaScript bridge: the state BridgeValueCallback
// keeps while asking a page's script whether it found the ad.
package unnamed;

import android.util.Log;

class JavaScriptBridge {
    boolean adFound = false;
    int findAttempts = 0;
    boolean bridgeEstablished = false;

    static void markAdFound(JavaScriptBridge bridge) {
        bridge.adFound = true;
    }

    /** A "true" answer also shows the script can be reached. */
    static void handleAdFoundValue(JavaScriptBridge bridge) {
        if (!bridge.bridgeEstablished) {
            markBridgeEstablished(bridge);
        }
    }

    static void markBridgeEstablished(JavaScriptBridge bridge) {
        bridge.bridgeEstablished = true;
    }

    void onAdFound() {
        Logger.log(Log.DEBUG, "JavaScriptBridge", this, "Ad found");
    }

    void giveUp() {
        Logger.log(Log.DEBUG, "JavaScriptBridge", this, "Stopped looking for the ad after " + findAttempts + " attempts");
    }
}
